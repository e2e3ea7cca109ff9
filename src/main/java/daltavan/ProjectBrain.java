/*
 * Builds a directed weighted jgrapht graph from the nodes and way_nodes tables, finds a shortest
 * path between two internal node ids, maps that path back to OSM node ids and writes a reduced
 * copy of the OSM file. setConnection must come first, then CreateDirectedGraph, then one of the
 * run methods. A successful run fills shortestPathList and nodesLongIdList, which createNewMapFile
 * and getNodesLongIdList read afterwards. The coordinate and id fields hold the two rows being
 * joined, and calculateWeight reads them. getNodeFromWayName turns a street name into a start or
 * end node through the name_node table.
 */
package daltavan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.BellmanFordShortestPath;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.FloydWarshallShortestPaths;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;

public class ProjectBrain {

    /**
     * A simple directed graph keeps at most one edge per ordered pair of vertices, so a repeated
     * addEdge returns null.
     */
    SimpleDirectedWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleDirectedWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
    Connection conn;
    ArrayList<Integer> shortestPathList;
    ArrayList<Long> nodesLongIdList;
    /**
     * Working values for the current row (1) and the next row (2) while edges are built;
     * calculateWeight reads the coordinates from here.
     */
    long way_id1,way_id2;
    int node_id1,node_id2;
    float lat1,lat2,lon1,lon2;
    float weight;
    String oneway = null;
    
    /**
     * Stores the connection used by every query in this class, so it must be called before any
     * other method that reads the database.
     */
    public void setConnection(Connection con) throws SQLException
    {
        conn = con;
        
    }
    
    //Add the vertices to the graph
    void addVertexFromDatabase() throws SQLException
    {
        
        Statement stmt = null;
        // Every node becomes a vertex keyed by its internal node_id; the lnode_id column is
        // selected but not read.
        String query = "SELECT node_id, lnode_id FROM nodes WHERE 1";

        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) 
            { 
                graph.addVertex(rs.getInt(1));  
            }
            
        } catch (SQLException e ) { throw e;
        } finally {
            if (stmt != null) { stmt.close(); }
        }
        
       
    }
    
    //Add the edges to the graph. weighted an non oriented
    void addEdgeFromDatabase() throws SQLException
    {
        Statement stmt = null;
        // Pairs are formed from consecutive rows in the order the database returns them, so only
        // neighbouring rows of the same way are joined.
        String query = "SELECT way, node, lat, lon FROM way_nodes, nodes WHERE way_nodes.node=nodes.node_id";
        try {
            stmt = conn.createStatement();
           
            ResultSet rs = stmt.executeQuery(query);
            boolean hasRow = rs.next(); 
            DefaultWeightedEdge e;
            // Each pass reads the current row as point 1 and the next row as point 2, and that
            // next row becomes point 1 on the following pass. Rows (w1,n5),(w1,n6),(w2,n9) join n5
            // and n6 only, since n6 and n9 belong to different ways.
            while (hasRow) 
            {
                way_id1 = rs.getLong(1);
                node_id1 = rs.getInt(2);
                lat1 = rs.getFloat(3);
                lon1 = rs.getFloat(4);
             
                hasRow = rs.next();
                if(hasRow)
                {
                    way_id2 =rs.getLong(1);
                    node_id2 = rs.getInt(2);
                    lat2 = rs.getFloat(3);
                    lon2 = rs.getFloat(4);
                    
                    weight = calculateWeight();
                    
                    //Consecutive rows of the same way are joined in both directions
                    if(way_id1==way_id2)
                    {    
                        e = graph.addEdge(node_id1,node_id2); 
                        // A null edge means the pair was already joined, so the first weight set
                        // for it is kept.
                        if(e!=null) graph.setEdgeWeight(e,weight);
                        
                        e = graph.addEdge(node_id2,node_id1);
                        if(e!=null) graph.setEdgeWeight(e,weight);
                    }
                }
                
            }
            
        } catch (SQLException e ) { throw e;
        } finally { if (stmt != null) { stmt.close(); } }
    }
    
    //Calculate the theoritical weight of the edge
    float calculateWeight()
    {
        // Straight-line distance in degrees. For Δlon 0.003 and Δlat 0.004, the weight is 0.005.
        return  (float)Math.sqrt(Math.pow((lon2-lon1),2)+Math.pow((lat2-lat1),2));
    }
    
    //Create the directed graph using jgrapht
    public void CreateDirectedGraph() throws SQLException
    {
        // Vertices must exist before edges between them can be added.
        addVertexFromDatabase();
        addEdgeFromDatabase();
    }
    //Run Dijkstra algorithm with respect to given start node and end node
    public void runDijkstraAlgorithm(int start, int end) throws SQLException
    {
        // Returns the edges of the path, or null when end cannot be reached from start.
        List shortest_path = DijkstraShortestPath.findPathBetween(graph, start, end);
        if(shortest_path!=null)
        {
            // Turns the edges into node ids, then fetches their OSM ids for createNewMapFile.
            parseNodesFromShortestPath(shortest_path,end);
            getNodesLongIdFromShortestPathList();
        }
        else
        {
            System.out.println("NO PATH!!!");
        }  
    }
    
    /**
     * Follows the same steps as runDijkstraAlgorithm but uses Bellman-Ford to find the path.
     */
    public void runBellmanFordAlgorithm(int start, int end) throws SQLException
    {
        List shortest_path = BellmanFordShortestPath.findPathBetween(graph, start, end);
        if(shortest_path!=null)
        {
            parseNodesFromShortestPath(shortest_path,end);
            getNodesLongIdFromShortestPathList();
        }
        else
        {
            System.out.println("NO PATH!!!");
        }
    }
    
    public void runFloydWarshallAlgorithm(int start, int end) throws SQLException
    {
        System.out.println("\n-------------------------------------------------------------");
        System.out.println("Shortest path from "+start+" to "+end + " :\n");
      
        // Computes shortest paths for the whole graph, then takes out only the start-to-end path.
        FloydWarshallShortestPaths floydWarshallPath = new FloydWarshallShortestPaths(graph);
        // getShortestPath returns null when end is unreachable.
        GraphPath path = floydWarshallPath.getShortestPath(start, end);
        // Uses the edge list so the same parsing works as for the other two algorithms.
        List shortest_path = path!=null ? path.getEdgeList() : null;
        if(shortest_path!=null)
        {
            System.out.println("FloydWarsall Path       : " + shortest_path);
            System.out.println("-------------------------------------------------------------");
            parseNodesFromShortestPath(shortest_path,end);
            getNodesLongIdFromShortestPathList();
        }
        else
        {
            System.out.println("NO PATH!!!");
        }
    }
    
    
    //Return the graph which was ctreated
    public SimpleDirectedWeightedGraph getGraph()
    {
        return graph;
    }
    
    //Parse the shorteste path to have the node's int id in the arraylist
    void parseNodesFromShortestPath(List shortest_path,int end)
    {
        // Each edge prints as (source : target), so the first token after ( and space is the
        // source. Edges (3 : 7),(7 : 9) give 3 and 7, and appending end gives [3,7,9]. The list
        // therefore always holds at least end.
        shortestPathList = new ArrayList<>();
        for(int i=0; i<shortest_path.size(); i++)
        {
            StringTokenizer st = new StringTokenizer (shortest_path.get(i).toString(),"( ");
            String item = st.nextToken();
            shortestPathList.add(Integer.parseInt(item));
        }
        shortestPathList.add(end);
            
    }
    //Run query and get the corresponding nodes long id from the short id of the shortest path
    void getNodesLongIdFromShortestPathList() throws SQLException
    {
        // Joins the ids with MySQL's || operator, so [3,7,9] gives WHERE node_id=3 || node_id=7 ||
        // node_id=9. Since the list is never empty, the WHERE clause always has a condition. Rows
        // are added in the order the database returns them.
        nodesLongIdList = new ArrayList<>();
        Statement stmt = null;
        String query = "SELECT lnode_id FROM nodes WHERE ";
        for(int i=0; i<shortestPathList.size(); i++)
        {
            if(i==shortestPathList.size()-1)
                query = query + "node_id="+shortestPathList.get(i).toString();
            else
                query = query + "node_id="+shortestPathList.get(i).toString()+" || ";
        }
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) 
            { 
                nodesLongIdList.add(rs.getLong(1));
            }
            
        } catch (SQLException e2 ) { throw e2;
        } finally {
            if (stmt != null) { stmt.close(); }
        }

    }
    
    /**
     * Copies the OSM file to algorithm.osm in UTF-8. It keeps only nodes whose id is in
     * nodesLongIdList, only those nodes' nd lines inside each way, and every other line as it is.
     * A run method must have filled nodesLongIdList first.
     */
    public void createNewMapFile(String mapPath, String algorithm) throws IOException
    {
       FileReader osmFile = new FileReader(mapPath);
       BufferedReader  dataBuffer = new BufferedReader(osmFile);
       PrintWriter writer = new PrintWriter(algorithm+".osm", "UTF-8");
       
       String line=null;
       String word=null;
                            
       line = dataBuffer.readLine();
       while(line!=null)
       {
          
           // inId marks a line the node or way branch has already handled, so the generic copy at
           // the end skips it; both flags are reset for each line.
           boolean inId = false;
           boolean onRoute = false;
          
           StringTokenizer st = new StringTokenizer (line," '=\"");
           word = st.nextToken();
           
           if(word.equals("<node"))
           {   
               
               while(!word.equals("/>") && !word.equals(">"))
               {
                   if(word.equals("id"))
                   {
                       inId = true; 
                       word = st.nextToken();
                       
                       onRoute=false;
                       // Compares the text of each route id with the token and stops at the first
                       // match.
                       for(int j=0; j<nodesLongIdList.size() && onRoute==false; j++)
                       {
                           if(nodesLongIdList.get(j).toString().equals(word))
                           {
                               onRoute = true;
                           }
                               
                       }
                      
                       if(onRoute)
                           writer.println(line);
                       
                   }
                   
                   word = st.nextToken();
                   
                   
                   // A node ending in > has child lines, which are copied when it is on the route
                   // and skipped otherwise. The closing line must read exactly " </node>" with one
                   // leading space.
                   if(word.equals(">") && onRoute)
                   {
                       
                       line = dataBuffer.readLine();
                       while(!line.equals(" </node>"))
                       {
                           writer.println(line);
                           line=dataBuffer.readLine();
                           
                       }
                       writer.println(line);
                   }
                   if(word.equals(">") && onRoute==false)
                   {                     
                       line = dataBuffer.readLine();
                       while(!line.equals(" </node>"))
                       { line = dataBuffer.readLine(); }
                   }
                                     
               }
           }
           // Writes the way's opening line, then reads its children up to </way>. Only nd lines
           // that point at route nodes are written; tag lines are dropped, and the closing tag is
           // written as the bare token </way>.
           if(word.equals("<way"))
           {
               inId = false;
                
               // Starts again from the first token; since <way is not <nd, the first pass of the
               // loop only reads the next line.
               st = new StringTokenizer (line," '=\"");
               word = st.nextToken();
               writer.println(line);
               while(!word.equals("</way>"))
               {
                    onRoute =  false;
                    if(word.equals("<nd"))
                    {
                        st.nextToken();
                        word = st.nextToken();
                        // Once an nd line has been seen, the line left in line after the loop is
                        // not copied again by the generic write below.
                        inId=true;
                        onRoute=false;
                        for(int j=0; j<nodesLongIdList.size() && onRoute==false; j++)
                       {
                           if(nodesLongIdList.get(j).toString().equals(word))
                           {
                               onRoute = true;  
                           }
                               
                       }
                      
                       if(onRoute)
                           writer.println(line);

                    }
                    line = dataBuffer.readLine();
                    st = new StringTokenizer (line," '=\"");
                    word = st.nextToken();
                    if(word.equals("</way>"))
                        writer.println(word);
                    
               }
                            
               
           }
           
           // Lines outside nodes and ways, such as the header, bounds and relations, are copied
           // unchanged.
           if(inId==false )                     
           {
               writer.println(line);
           }
           line = dataBuffer.readLine();
       }
       dataBuffer.close();
       writer.close();
       
       System.out.println("File Created");
    }
    
    /**
     * Returns the OSM ids from the last successful run; it stays null until a run finds a path.
     */
    ArrayList getNodesLongIdList()
    {
        return nodesLongIdList;
    }
    

    /**
     * Returns the node of the last matching name_node row, or -1 when no row matches or the query
     * throws an SQLException.
     */
    public int getNodeFromWayName(String name) throws SQLException
    {
        PreparedStatement stmt = null;
        String query = "SELECT node FROM name_node WHERE name=?";
        int node=-1;
        
        try
        {
            stmt = conn.prepareStatement(query);
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            
            while (rs.next())
            {
                node = rs.getInt(1);
            } 
            
        } catch (SQLException e2 ) {
            return node;
        } finally {
            if (stmt != null) { stmt.close(); }
        }
        return node;
    }
}
