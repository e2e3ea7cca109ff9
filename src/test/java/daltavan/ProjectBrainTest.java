/*
 * Runs each search method of ProjectBrain on a graph built from the small test map. It checks that
 * every method returns the route 101 to 102 between West Road and Main Street, that the route of
 * the last search is written as an .osm file, and that unknown or unreachable streets give no
 * route. The brain helper calls setConnection before CreateDirectedGraph, and the tests rely on
 * that order.
 */
package daltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProjectBrainTest
{
    /**
     * Lets the three search methods be looped over as one method reference type.
     */
    interface Search
    {
        void run(ProjectBrain brain, int start, int end) throws Exception;
    }

    /**
     * The order matters, because the brain of the last entry, Floyd-Warshall, is the one whose
     * route is written.
     */
    static final Search[] ALGORITHMS = {ProjectBrain::runDijkstraAlgorithm, ProjectBrain::runBellmanFordAlgorithm, ProjectBrain::runFloydWarshallAlgorithm};

    static ProjectBrain brain(Connection conn) throws Exception
    {
        ProjectBrain brain = new ProjectBrain();
        brain.setConnection(conn);
        brain.CreateDirectedGraph();
        return brain;
    }

    // Main Street runs straight from 101 to 102; Hill Lane's detour is longer but has the smaller
    // sum of squared segment lengths.
    @Test(timeout = 60000)
    public void eachAlgorithmFindsTheShortestRouteAndWritesIt() throws Exception
    {
        TestDatabase.loadSmallMap();
        try (Connection conn = TestDatabase.connect())
        {
            ProjectBrain brain = null;
            for (Search search : ALGORITHMS)
            {
                // A new brain for each algorithm, so a result left by one search cannot pass the
                // next one's assertion.
                brain = brain(conn);
                search.run(brain, brain.getNodeFromWayName("West Road"), brain.getNodeFromWayName("Main Street"));
                assertEquals(Arrays.asList(101L, 102L), brain.getNodesLongIdList());
            }
            // The last search's route is written.
            File written = new File("RouteTest.osm");
            try
            {
                brain.createNewMapFile(TestDatabase.MAP, "RouteTest");
                List<String> nodes = new ArrayList<>();
                // Takes the first quoted attribute value of each node line, so it assumes one node
                // element per line with its id first.
                for (String line : Files.readAllLines(written.toPath())) if (line.trim().startsWith("<node")) nodes.add(line.trim().split("\"")[1]);
                assertEquals(Arrays.asList("101", "102"), nodes);
            }
            finally
            {
                // Deleted even when an assertion fails, so the next run starts without the file.
                written.delete();
            }
        }
    }

    @Test
    public void unknownStreetAndUnreachableEndGiveNoRoute() throws Exception
    {
        TestDatabase.loadSmallMap();
        try (Connection conn = TestDatabase.connect())
        {
            // An unknown street name is reported as -1.
            assertEquals(-1, brain(conn).getNodeFromWayName("No Such Street"));
            for (Search search : ALGORITHMS)
            {
                ProjectBrain brain = brain(conn);
                // Lonely Lane's nodes 7 and 8 lie only on way 204, which shares no node with the
                // other ways, so no search can reach it.
                search.run(brain, brain.getNodeFromWayName("West Road"), brain.getNodeFromWayName("Lonely Lane"));
                assertNull(brain.getNodesLongIdList());
            }
        }
    }
}
