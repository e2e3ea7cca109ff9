/*
 * A Swing window that takes a map path, database login, two street names and an algorithm, and
 * runs one of three jobs from its buttons. Each button goes through run, so any exception from a
 * job ends up as text in messageArea. loadMap fills the database from the map file. findRoute
 * rebuilds the graph on a fresh connection and stores it in brain and conn. showGraph reuses that
 * state, or builds it if no search has run yet, so a load should come before either of the other
 * two.
 */
package daltavan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The start window: loads a map into the database, finds the shortest route between two streets
 * and shows the graph.
 */
public class StartPage extends JFrame
{
    /**
     * The field values are read only when a button is pressed, so edits take effect on the next
     * click.
     */
    JTextField mapPathField = new JTextField();
    JTextField databaseField = new JTextField("daltavan");
    JTextField userField = new JTextField("root");
    JPasswordField passwordField = new JPasswordField();
    JTextField startStreetField = new JTextField();
    JTextField endStreetField = new JTextField();
    /**
     * The chosen item is matched by equals in findRoute and also names the output file; any item
     * other than the first two runs Floyd-Warshall.
     */
    JComboBox<String> algorithmBox = new JComboBox<>(new String[] {"Dijkstra", "Bellman-Ford", "Floyd-Warshall"});
    JButton loadButton = new JButton("Load map");
    JButton routeButton = new JButton("Find route");
    JButton graphButton = new JButton("Show graph");
    JTextArea messageArea = new JTextArea(6, 40);

    // The graph and connection of the last route search, handed on to the graph window.
    ProjectBrain brain;
    /**
     * Owned by this window: buildGraph closes the previous connection before it replaces it.
     */
    Connection conn;

    public StartPage()
    {
        super("Shortest route");
        // Zero rows with two columns lets rows grow, so each addRow call must add exactly a label
        // and then a field, or every later pair shifts.
        JPanel fields = new JPanel(new GridLayout(0, 2));
        addRow(fields, "Map file (.osm)", mapPathField);
        addRow(fields, "Database", databaseField);
        addRow(fields, "User", userField);
        addRow(fields, "Password", passwordField);
        addRow(fields, "Start street", startStreetField);
        addRow(fields, "End street", endStreetField);
        addRow(fields, "Algorithm", algorithmBox);

        JPanel buttons = new JPanel();
        buttons.add(loadButton);
        buttons.add(routeButton);
        buttons.add(graphButton);
        // Wrapping every handler in run keeps checked exceptions from the jobs out of the
        // listener.
        loadButton.addActionListener(e -> run(this::loadMap));
        routeButton.addActionListener(e -> run(this::findRoute));
        graphButton.addActionListener(e -> run(this::showGraph));

        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(buttons, BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(messageArea), BorderLayout.SOUTH);
        // Closing this window ends the whole program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        pack();
    }

    private void addRow(JPanel panel, String label, Component field)
    {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /**
     * Unlike Runnable, a Job may throw checked exceptions, which run then catches.
     */
    private interface Job
    {
        void run() throws Exception;
    }

    // A job's exception is shown in the window instead of leaving the button's handler.
    private void run(Job job)
    {
        try
        {
            job.run();
        }
        catch (Exception e)
        {
            // The text is "Error: " followed by the exception's toString, for example "Error:
            // java.io.FileNotFoundException: ...".
            messageArea.setText("Error: " + e);
        }
    }

    void loadMap() throws Exception
    {
        // The password comes out of the field as a char array and is turned into a String for the
        // loader.
        new OpenStreetMap().readOSMFile(mapPathField.getText(), databaseField.getText(), userField.getText(), new String(passwordField.getPassword()));
        messageArea.setText("Map loaded: " + mapPathField.getText());
    }

    private void buildGraph() throws SQLException, ClassNotFoundException
    {
        // Without this close, every search would leave one more connection open.
        if (conn != null) conn.close();
        conn = new XamppConnector().establishXamppConnection(databaseField.getText(), userField.getText(), new String(passwordField.getPassword()));
        brain = new ProjectBrain();
        brain.setConnection(conn);
        // The graph is rebuilt from the tables on each search, so a map loaded in between is
        // picked up.
        brain.CreateDirectedGraph();
    }

    void findRoute() throws Exception
    {
        buildGraph();
        String startStreet = startStreetField.getText();
        String endStreet = endStreetField.getText();
        int start = brain.getNodeFromWayName(startStreet);
        int end = brain.getNodeFromWayName(endStreet);
        // getNodeFromWayName gives -1 for an unknown name; if both streets are unknown, only the
        // start street is named.
        if (start == -1 || end == -1)
        {
            messageArea.setText("The street " + (start == -1 ? startStreet : endStreet) + " is not in the database.");
            return;
        }
        String algorithm = (String) algorithmBox.getSelectedItem();
        if (algorithm.equals("Dijkstra")) brain.runDijkstraAlgorithm(start, end);
        else if (algorithm.equals("Bellman-Ford")) brain.runBellmanFordAlgorithm(start, end);
        else brain.runFloydWarshallAlgorithm(start, end);

        // A null node list means no route. This check comes before createNewMapFile, so no file is
        // written in that case.
        if (brain.getNodesLongIdList() == null)
        {
            messageArea.setText("No route from " + startStreet + " to " + endStreet + ".");
            return;
        }
        // The route goes to the algorithm name plus ".osm" in the working directory, for example
        // Dijkstra.osm, which is the path the message reports.
        brain.createNewMapFile(mapPathField.getText(), algorithm);
        messageArea.setText("Route nodes: " + brain.getNodesLongIdList() + "\nWritten to " + new File(algorithm + ".osm").getAbsolutePath());
    }

    void showGraph() throws Exception
    {
        // After a search, the graph and connection of that search are shown without reading the
        // tables again.
        if (brain == null) buildGraph();
        GraphPresentation presentation = new GraphPresentation();
        presentation.brain = brain;
        presentation.setConnection(conn);
        // init comes last, after brain and connection are set.
        presentation.init();
    }
}
