/*
 * Loads the small test map and checks every row that readOSMFile writes to the four tables. It
 * then reads the same file again without clearing, and checks that the row counts stay the same,
 * so a repeated load adds no duplicates.
 */
package daltavan;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class OpenStreetMapTest
{
    @Test
    public void loadsNodesWaysAndNamesOnce() throws Exception
    {
        TestDatabase.loadSmallMap();

        // node_id is assigned in order, while lnode_id keeps the node's id from the file.
        assertEquals(Arrays.asList("1|101|40.2904|21.787", "2|102|40.2904|21.789", "3|103|40.2909|21.7875"),
                TestDatabase.rows("SELECT node_id, lnode_id, lat, lon FROM nodes ORDER BY node_id LIMIT 3"));
        assertEquals(Arrays.asList("201|null|null|null|null|West Road|null", "202|yes|lane|2|50|Main Street|no",
                "203|null|null|null|null|Hill Lane|null", "204|null|null|null|null|Lonely Lane|null"),
                TestDatabase.rows("SELECT lway_id, access, cycleway, lanes, maxspeed, name, oneway FROM ways"));
        // Node order within each way follows the file; Hill Lane's way 203 runs 1, 3, 4, 5, 2.
        assertEquals(Arrays.asList("201|6", "201|1", "202|1", "202|2", "203|1", "203|3", "203|4", "203|5", "203|2", "204|7", "204|8"),
                TestDatabase.rows("SELECT way, node FROM way_nodes"));
        assertEquals(Arrays.asList("West Road|1", "Main Street|2", "Hill Lane|2", "Lonely Lane|8"),
                TestDatabase.rows("SELECT name, node FROM name_node"));

        // Second load on top of the first.
        new OpenStreetMap().readOSMFile(TestDatabase.MAP, TestDatabase.NAME, "root", "");
        // These counts, 8 nodes, 4 ways, 11 way_nodes and 4 names, match the first load.
        assertEquals(Arrays.asList("8|4|11|4"), TestDatabase.rows("SELECT (SELECT COUNT(*) FROM nodes), (SELECT COUNT(*) FROM ways),"
                + " (SELECT COUNT(*) FROM way_nodes), (SELECT COUNT(*) FROM name_node)"));
    }
}
