/*
 * Starts the program by creating the StartPage window and making it visible.
 */
package daltavan;

import java.io.IOException;
import java.sql.SQLException;

public class Main {

        public static void main(String[] args) throws SQLException, ClassNotFoundException, IOException {
            StartPage pg = new StartPage();
            pg.setVisible(true);       
        }
}
