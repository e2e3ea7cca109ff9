/*
 * Loads an OSM XML file line by line into database tables through a connection from
 * XamppConnector. Each line is split on spaces, quotes, apostrophes and equals signs, so every
 * attribute name and value becomes its own token, and the first token picks the branch. A node
 * line inserts its id into nodes and then sets lat and lon. A way line inserts its id into ways,
 * and the lines after it, up to </way>, add way_nodes rows and set tag columns. The variable id
 * holds the id of the node or way just inserted; for an id already in the table it stays null, so
 * that element's attributes and children are skipped.
 */
package daltavan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class OpenStreetMap 
{
    /**
     * Binds each value to the 1-based parameter in the same position, runs the statement and
     * closes it through try-with-resources; every INSERT and UPDATE below goes through here.
     */
    private static void execute(Connection conn, String sql, Object... values) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int k = 0; k < values.length; k++) ps.setObject(k + 1, values[k]);
            ps.execute();
        }
    }

    public void readOSMFile(String mapPath, String dbName,String username,String password) throws IOException, SQLException, ClassNotFoundException
    {
        //Add in data structures the nodes and the ways from the osm file
        FileReader osmFile = new FileReader(mapPath);
        BufferedReader  dataBuffer = new BufferedReader(osmFile);
        String line=null;
        String word=null;
        String id=null;
       
        
        //Create connection to database
        XamppConnector xampp = new XamppConnector();
        Connection conn = xampp.establishXamppConnection(dbName,username,password);
        // These three lookups are prepared once, reused for every line, and closed at the end of
        // the method.
        PreparedStatement findNode = conn.prepareStatement("SELECT lnode_id FROM nodes WHERE lnode_id=?");
        PreparedStatement findWay = conn.prepareStatement("SELECT lway_id FROM ways WHERE lway_id=?");
        PreparedStatement findNodeId = conn.prepareStatement("SELECT node_id FROM nodes WHERE lnode_id=?");
        ResultSet rs=null;
                               
        line = dataBuffer.readLine();
        while(line!=null)
        {
            // For example, <node id="12" lat="1.5" lon="2.5"/> becomes <node, 12's name id, 12,
            // lat, 1.5, lon, 2.5, />, so a value always follows its attribute name.
            StringTokenizer st = new StringTokenizer (line," '=\"");
            word = st.nextToken();
          
            //If the line refers to node
            if(word.equals("<node"))
            {
                                
                // Reads name and value tokens in turn until the tag closes with /> or >; each
                // branch consumes the value, and the nextToken at the end moves to the next name.
                while(!word.equals("/>") && !word.equals(">"))
                {
                    //Add the node to the list of nodes and add the id to the database
                    if(word.equals("id"))
                    {
                        word = st.nextToken();
                        findNode.setString(1, word);
                        rs = findNode.executeQuery();
                        // Only an id with no row yet is inserted and stored in id, so a repeated
                        // node gets no lat or lon updates.
                        if(rs.next()==false)
                        {
                            id=word;
                            execute(conn, "INSERT INTO nodes(lnode_id) VALUES (?)", word);
                        }
                    }
                    //Add the lat of the node to the database
                    else if(word.equals("lat"))
                    {
                        word = st.nextToken();
                        if(id!=null) execute(conn, "UPDATE nodes SET lat=? WHERE lnode_id=?", word, id);
                    }
                    //Add the lon of the node to the database
                    else if(word.equals("lon"))
                    {
                        word = st.nextToken();
                        if(id!=null) execute(conn, "UPDATE nodes SET lon=? WHERE lnode_id=?", word, id);
                    }
                    
                    word = st.nextToken();
                }
            }
            // Clears the node id so a way line starts with no current id; after the node branch
            // word is /> or >, so the way check below fails for node lines.
            id=null;  
            // Reset for each line; inside a way it holds the internal node_id of the most recent
            // nd line.
            int firstWayNode=0;
            if(word.equals("<way"))
            {
                //Crate the way and add the id to database
                while(!word.equals(">") && !word.equals("/>"))
                {
                    if(word.equals("id"))
                    {   
                        word = st.nextToken();
                        findWay.setString(1, word);
                        rs = findWay.executeQuery();
                        if(rs.next()==false)
                        {
                            id=word;
                            execute(conn, "INSERT INTO ways(lway_id) VALUES (?)", word);
                        }
                    }                    
                    word = st.nextToken();
                }
                // The way's children are expected one per line, starting on the line after the
                // opening tag.
                line = dataBuffer.readLine();
                st = new StringTokenizer (line," '=\"");
                word = st.nextToken();
                                  
                while(!word.equals("</way>"))
                {
                    //Add nodes to a way in the database
                    if(word.equals("<nd"))
                    {
                        // For <nd ref="456"/>, the first call gives ref and the second gives 456.
                        word = st.nextToken();
                        
                        word = st.nextToken();
                        if(id!=null) 
                        {  
                          findNodeId.setString(1, word);
                          ResultSet rs1=findNodeId.executeQuery();
                          // Converts the OSM node id into the table's node_id; the same value is
                          // kept in firstWayNode for a later name tag.
                          rs1.next();
                          firstWayNode = rs1.getInt(1);
                          execute(conn, "INSERT INTO way_nodes(way, node) VALUES (?,?)", id, rs1.getInt(1));  
                          
                        }
                    }
                    //if the line refers to tag element
                    if(word.equals("<tag"))
                    {
                        // For <tag k="maxspeed" v="50"/>, these two calls give k and then the key;
                        // in each branch below, two more calls give v and then the value.
                        word = st.nextToken();
                        word = st.nextToken();
                      
                        //Update database with ways' access
                        if(word.equals("access"))
                        {
                            word = st.nextToken();
                            word = st.nextToken();
                            if(id!=null) execute(conn, "UPDATE ways SET access=? WHERE lway_id=?", word, id);
                        } 
                        //Update database with ways' cycleway
                        else if(word.equals("cycleway"))
                        {
                            word = st.nextToken();
                            word = st.nextToken();
                            if(id!=null) execute(conn, "UPDATE ways SET cycleway=? WHERE lway_id=?", word, id);
                        }
                        //Update database with ways' lanes
                        else if(word.equals("lanes"))
                        {
                            word = st.nextToken();
                            word = st.nextToken();
                            if(id!=null) execute(conn, "UPDATE ways SET lanes=? WHERE lway_id=?", word, id);
                        }
                        //Update database with ways' maxspeed
                        else if(word.equals("maxspeed"))
                        {
                            word = st.nextToken();
                            word = st.nextToken();
                            if(id!=null) execute(conn, "UPDATE ways SET maxspeed=? WHERE lway_id=?", word, id);
                        }
                        //Update database with ways's name
                        else if(word.equals("name"))
                        {   
                            // Names may hold spaces, so every token up to /> is joined with single
                            // spaces: v="Main Street" yields Main and Street, giving "Main
                            // Street".
                            st.nextToken();
                            word = st.nextToken();
                            String word2 = st.nextToken();
                            while(!word2.equals("/>"))
                            {
                              word = word + " "+word2;
                              word2 = st.nextToken();
                            }
                            if(id!=null) 
                            {
                              execute(conn, "UPDATE ways SET name=? WHERE lway_id=?", word, id);
                              // Links the name to the node_id of the last nd read before this tag,
                              // which ProjectBrain.getNodeFromWayName looks up later.
                              execute(conn, "INSERT INTO name_node(name, node) VALUES (?,?)", word, firstWayNode);
                            }
                            
                        }
                        else if(word.equals("oneway"))
                        {
                            word = st.nextToken();
                            word = st.nextToken();
                            if(id!=null) execute(conn, "UPDATE ways SET oneway=? WHERE lway_id=?", word, id);
                        }
                        
                    }
                    // Moves to the next child line of the way; the loop ends on the line whose
                    // first token is </way>.
                    line=dataBuffer.readLine();
                    st = new StringTokenizer (line," '=\"");
                    word = st.nextToken();
                }
                
            }
            // Advances past the line just handled, or past the </way> line after a way.
            line=dataBuffer.readLine();       
        }
        
        // Closes the reader, the three prepared lookups and the connection once the whole file is
        // read.
        dataBuffer.close();
        findNode.close();
        findWay.close();
        findNodeId.close();
        conn.close();
       
    }
}
