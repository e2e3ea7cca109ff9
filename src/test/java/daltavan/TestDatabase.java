package daltavan;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The test database (schema.sql loaded, root with an empty password) and the small test map. */
final class TestDatabase
{
    static final String NAME = System.getProperty("daltavan.db", "daltavan_test");
    static final String MAP = "src/test/resources/small.osm";

    static Connection connect() throws Exception
    {
        return new XamppConnector().establishXamppConnection(NAME, "root", "");
    }

    static void clear() throws Exception
    {
        try (Connection conn = connect(); Statement st = conn.createStatement())
        {
            for (String table : new String[] {"nodes", "ways", "way_nodes", "name_node"}) st.execute("TRUNCATE TABLE " + table);
        }
    }

    /** Empties the tables and loads the small map through OpenStreetMap. */
    static void loadSmallMap() throws Exception
    {
        clear();
        new OpenStreetMap().readOSMFile(MAP, NAME, "root", "");
    }

    /** Each row of the query as its columns joined with '|'. */
    static List<String> rows(String query) throws Exception
    {
        List<String> rows = new ArrayList<>();
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
            {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) row.append('|').append(rs.getString(c));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
