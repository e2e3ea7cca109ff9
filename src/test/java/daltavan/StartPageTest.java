/*
 * Drives StartPage as a user would. page() fills in the fields and shows the window, then each
 * test clicks buttons and reads the message text. doClick runs the action listener before it
 * returns, so the message can be checked at once. The last test builds GraphPresentation directly
 * and checks where one vertex is placed from its latitude and longitude. Windows and written files
 * are removed in finally blocks.
 */
package daltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.sql.Connection;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphConstants;
import org.jgrapht.ext.JGraphModelAdapter;
import org.junit.Test;

/** Opens real windows: run under a display (xvfb-run). */
public class StartPageTest
{
    /**
     * User and password keep their defaults, root and empty, which match the credentials
     * TestDatabase uses.
     */
    static StartPage page(String map, String start, String end)
    {
        StartPage page = new StartPage();
        page.mapPathField.setText(map);
        page.databaseField.setText(TestDatabase.NAME);
        page.startStreetField.setText(start);
        page.endStreetField.setText(end);
        page.setVisible(true);
        return page;
    }

    @Test(timeout = 60000)
    public void loadMapAndFindRouteWriteTheRouteFile() throws Exception
    {
        // Only cleared, so the tables get filled by the Load map button itself.
        TestDatabase.clear();
        StartPage page = page(TestDatabase.MAP, "West Road", "Main Street");
        File written = new File("Floyd-Warshall.osm");
        try
        {
            page.loadButton.doClick();
            assertEquals("Map loaded: " + TestDatabase.MAP, page.messageArea.getText());
            // Selecting Floyd-Warshall makes the expected output file Floyd-Warshall.osm.
            page.algorithmBox.setSelectedItem("Floyd-Warshall");
            page.routeButton.doClick();
            // The node list appears in List.toString form, here [101, 102].
            assertEquals("Route nodes: [101, 102]\nWritten to " + written.getAbsolutePath(), page.messageArea.getText());
            assertTrue(written.isFile());
        }
        finally
        {
            written.delete();
            page.dispose();
        }
    }

    @Test
    public void unknownStreetAndMissingMapAreShownInTheWindow() throws Exception
    {
        TestDatabase.loadSmallMap();
        // The map path is empty. The route search needs only the database, so it runs first and
        // fails on the end street; the load then fails on the empty path.
        StartPage page = page("", "West Road", "No Such Street");
        try
        {
            page.routeButton.doClick();
            assertEquals("The street No Such Street is not in the database.", page.messageArea.getText());
            page.loadButton.doClick();
            assertTrue(page.messageArea.getText().startsWith("Error: java.io.FileNotFoundException"));
        }
        finally
        {
            page.dispose();
        }
    }

    @Test
    public void graphWindowPlacesVerticesAtTheirLatLon() throws Exception
    {
        TestDatabase.loadSmallMap();
        GraphPresentation presentation = new GraphPresentation();
        try (Connection conn = TestDatabase.connect())
        {
            presentation.brain = ProjectBrainTest.brain(conn);
            presentation.setConnection(conn);
            presentation.init();
            // Assumes the JGraph is the first component of the content pane.
            JGraph jgraph = (JGraph) presentation.getContentPane().getComponent(0);
            // Node 107: lat 40.2914 and lon 21.7895 are 10 and 25 steps of 0.0001 from the origin.
            Rectangle bounds = GraphConstants.getBounds(((JGraphModelAdapter) jgraph.getModel()).getVertexCell(7).getAttributes()).getBounds();
            // 25 steps times 10 pixels give x = 250, and 10 steps times 10 give y = 100, so
            // longitude maps to x, latitude maps to y, and each vertex is 10 by 10.
            assertEquals(new Rectangle(250, 100, 10, 10), bounds);
        }
        finally
        {
            presentation.dispose();
        }
    }
}
