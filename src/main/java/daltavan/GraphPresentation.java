/*
 * Shows a directed weighted graph from ProjectBrain in a Swing window through a JGraphT-to-JGraph
 * adapter, then moves each vertex to a screen point computed from latitude and longitude rows in a
 * nodes table. init loads the graph, builds the adapter and view, and only then positions
 * vertices, because positioning looks up cells through the adapter. setConnection must run before
 * init. The fields node_id, lat and lon are overwritten for each row read.
 */
package daltavan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgrapht.ext.JGraphModelAdapter;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;

public class GraphPresentation extends JFrame
{
    private static final Color DEFAULT_BG_COLOR = Color.WHITE;
    private static final Dimension DEFAULT_SIZE = new Dimension(500,500);
    private JGraphModelAdapter m_jgAdapter;
    ProjectBrain brain = new ProjectBrain();
    SimpleDirectedWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleDirectedWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
    Connection conn;
    //hold way id. 
    int way_id;
    int tmpWay;
    
    // these are database related things
    int node_id;
    float lat;
    float lon;
    

    /**
     * Sets up the frame, loads the graph and places its vertices.
     *
     */
    public void init() throws SQLException
        {

        // get graph from database
        graph = brain.getGraph();

        // The adapter wraps the graph just returned by the brain, not the empty one created at
        // field initialisation, so its cells match the loaded vertices.
        m_jgAdapter = new JGraphModelAdapter( graph );

        JGraph jgraph = new JGraph( m_jgAdapter );
        adjustDisplaySettings( jgraph );
        getContentPane().add( jgraph );
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setSize( DEFAULT_SIZE );
        setVisible(true);
        
        // this is where place vertices on the plane.
        getPositionFromDatabase();

        }
    
    private void adjustDisplaySettings( JGraph jg ){
        jg.setPreferredSize( DEFAULT_SIZE );

        jg.setBackground( DEFAULT_BG_COLOR );
        
    }
    
    private void positionVertexAt( Object vertex, int x, int y )
        {
        DefaultGraphCell cell = m_jgAdapter.getVertexCell( vertex );
        Map attr = cell.getAttributes();
        // Each vertex becomes a 10 by 10 box whose top-left corner is at x, y.
        Rectangle bounds = new Rectangle( x, y, 10, 10);

        GraphConstants.setBounds( attr, bounds );

        Map cellAttr = new HashMap<>();
        cellAttr.put( cell, attr );
        // Passing the changed attribute map to edit is what updates the model and view; the null
        // arguments add no cells or connections.
        m_jgAdapter.edit(cellAttr, null, null, null );
        }
    
    /**
     * Only stores the connection; it must be called before init, or getPositionFromDatabase
     * throws NullPointerException.
     */
    public void setConnection(Connection con) throws SQLException{
        conn = con;
    }
    
    void getPositionFromDatabase() throws SQLException{
        Statement stmt = null;
        // The condition WHERE 1 is always true, so every row is returned.
        String query = "SELECT * FROM nodes WHERE 1";    
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                // Columns are read by position: the first is the vertex id, the third latitude,
                // the fourth longitude.
                node_id = rs.getInt(1);
                lat = rs.getFloat(3);
                lon = rs.getFloat(4);
                // x comes from longitude and y from latitude, shifted by a fixed offset, truncated
                // to int, then multiplied by 10. For example, lon*10000 = 217900.5 gives (int)30.5
                // = 30, so x = 300. Swing's y axis points down, so higher latitudes appear lower.
                positionVertexAt( node_id, ((int)((lon*10000) - 217870)*10), ((int)((lat*10000)- 402904)*10)  );
                // The printed order is id, y, then x, the reverse of the order passed above.
                System.out.println(node_id + "\t" + ((int)((lat*10000)- 402904) * 10) + "\t" + ((int)((lon*10000)- 217870) * 10) + "\t");

            }
            }
        catch (SQLException e )
            {
                // A query failure is passed on to the caller; the finally block still closes the
                // statement.
                throw e;
            } finally{
                if (stmt != null){
                    stmt.close();
                }
            }
        

    }



 }
