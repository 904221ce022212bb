/*
 * Implements Database over one JDBC connection that connect opens and every later call shares, so
 * connect must succeed before any statement is prepared. prepareStatement binds each value as a
 * string; execute runs a statement for its effect, and query runs it and passes the rows on, both
 * closing what they opened before they return. Only connect lets an SQLException escape; elsewhere
 * a failure is printed, and prepareStatement then returns null.
 */
package pw.teg.fadecrystals.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database over one JDBC connection to a MySQL-compatible server.
 */
public class MySQLDatabase implements Database {

    private String host;
    private int port;
    private String name;
    private String user;
    private String password;
    private Connection connection;

    public MySQLDatabase(String host, int port, String name, String user, String password) {
        this.host = host;
        this.port = port;
        this.name = name;
        this.user = user;
        this.password = password;
    }

    public void connect() throws SQLException {
        connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + name, user, password);
    }

    /** Throws NullPointerException when connect never succeeded. */
    public void disconnect() {
        try {
            connection.close();
        }catch(SQLException e) {
            e.printStackTrace();
        }
    }

    public PreparedStatement prepareStatement(String sql, String... values) {
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for(int i = 0; i < values.length; i++) {
                // JDBC indexes from 1: for values ("abc", "5") the first ? gets "abc" and the
                // second gets "5", bound as text even for a number column.
                statement.setString(i + 1, values[i]);
            }
            return statement;
        }catch(SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void execute(PreparedStatement statement) {
        try(PreparedStatement s = statement) {
            s.execute();
        }catch(SQLException e) {
            e.printStackTrace();
        }
    }

    public void query(PreparedStatement statement, TCallForward<ResultSet> callForward) {
        // The resources close in reverse order, the result set before the statement, once
        // callForward returns or throws.
        try(PreparedStatement s = statement; ResultSet resultSet = s.executeQuery()) {
            callForward.callForward(resultSet);
        }catch(SQLException e) {
            e.printStackTrace();
        }
    }
}
