package daltavan;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a connection to the XAMPP MySQL/MariaDB database on localhost, port 3306.
 */
public class XamppConnector
{
    public Connection establishXamppConnection(String dbName, String username, String password) throws SQLException, ClassNotFoundException
    {
        Class.forName("com.mysql.cj.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + dbName, username, password);
    }
}
