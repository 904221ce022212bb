/*
 * Contract for a SQL store, used in order: connect once, prepareStatement for each statement with
 * its values, pass each to execute for changes or query for reads, and disconnect at the end.
 */
package pw.teg.fadecrystals.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A database connection. Statements are prepared with their values bound in order; execute and
 * query close the statement they are given, and print SQL errors rather than throw them.
 */
public interface Database {
    public void connect() throws Exception;

    public void disconnect();

    public PreparedStatement prepareStatement(String sql, String... values);

    public void execute(PreparedStatement statement);

    /** Hands the result to callForward while it is open. */
    public void query(PreparedStatement statement, TCallForward<ResultSet> callForward);
}
