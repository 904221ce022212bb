/*
 * End-to-end tests that start the console server in a temporary folder, type lines into it and
 * compare what it printed. They then read the fadecrystals table through their own JDBC connection
 * to check what the plug-in stored. Because the table is gone when a test begins, the plug-in has
 * to create it again on enable. start can first write one file into the plug-in's data folder, so
 * the plug-in finds that file instead of its bundled copy. Afterwards the server is stopped, which
 * waits for pending asynchronous tasks and disables the plug-in, and the test connection is
 * closed.
 */
package pw.teg.fadecrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the plug-in as the console server of stubs/ loads it, against the MariaDB of
 * config.yml. The fadecrystals table is dropped before each test.
 */
class FadeCrystalsTest {

    /**
     * JUnit gives each test a fresh folder, so files copied into plugins/FadeCrystals never carry
     * over from one test to the next.
     */
    @TempDir
    File folder;
    /**
     * Collects every line the server prints; run clears it before each batch, so only that batch's
     * output is compared.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;
    private Connection sql;

    @BeforeEach
    void dropTable() throws Exception {
        // These credentials must match those the plug-in reads from its config.yml, or balance and
        // select would look at a table the plug-in never touched.
        sql = DriverManager.getConnection("jdbc:mysql://localhost:3306/FadeCrystals", "FadeCrystalsUser", "password");
        sql.createStatement().execute("DROP TABLE IF EXISTS fadecrystals");
    }

    @AfterEach
    void stop() throws Exception {
        // disableClosesConnection stops the server itself and clears this field, so the second
        // stop is skipped.
        if(server != null) {
            server.stop();
        }
        sql.close();
    }

    private void start(String file, String text) throws Exception {
        if(file != null) {
            // The folder must exist before writing. A file placed here first is kept, because
            // saveResource does not overwrite an existing file.
            new File(folder, "plugins/FadeCrystals").mkdirs();
            Files.writeString(new File(folder, "plugins/FadeCrystals/" + file).toPath(), text);
        }
        // Building the server enables the plug-in at once, so any file above must already be
        // written.
        server = new ConsoleServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and gives what was printed, colour codes left out. */
    private List<String> run(String... lines) throws Exception {
        // Drops output from earlier lines, such as messages printed at start, so only the lines
        // run here are returned.
        out.reset();
        for(String line : lines) {
            server.run(line);
        }
        String text = out.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
        // Splitting an empty string would give one empty line, so no output is mapped to an empty
        // list instead.
        return text.isEmpty() ? List.of() : List.of(text.split("\n"));
    }

    /** The first column of the first row, or -1 for no row. */
    private long select(String query) throws Exception {
        ResultSet result = sql.createStatement().executeQuery(query);
        // Only the first row is read; the statement and result set are released when stop closes
        // the connection.
        return result.next() ? result.getLong(1) : -1;
    }

    private long balance(String name) throws Exception {
        // The stub gives each player the UUID that uuidOf returns, so the row is looked up by that
        // value.
        return select("SELECT crystals FROM fadecrystals WHERE uuid='" + ConsoleServer.uuidOf(name) + "'");
    }

    @Test
    void enableCopiesFilesCreatesTableAndRegisters() throws Exception {
        start(null, null);
        assertTrue(new File(folder, "plugins/FadeCrystals/config.yml").isFile());
        assertTrue(new File(folder, "plugins/FadeCrystals/messages.yml").isFile());
        // With no file written beforehand, enabling copies both bundled files, and a bare
        // /crystals from the console gives one usage line.
        assertEquals(List.of("[console] Usage: /crystals help"), run("/crystals"));
        run("join Alice");
        // A joining player gets a row with zero crystals, which shows that the table was created.
        assertEquals(0, balance("Alice"));
    }

    @Test
    void unreachableDatabaseDisablesPlugin() throws Exception {
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("FadeCrystals");
        // Captures the records of the logger named FadeCrystals during start, because the failure
        // is logged rather than sent to a sender.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        logger.addHandler(handler);
        // This config.yml has only a Database Port of 1 in place of the bundled settings, and the
        // test expects connecting with it to fail.
        start("config.yml", "Database:\n  Port: 1\n");
        logger.removeHandler(handler);
        assertEquals(List.of("Failed to connect to database. Disabling plugin."), logged);
        // Once the plug-in is disabled, the stub drops its listener and ignores its commands, so
        // the join and all three commands print nothing.
        assertEquals(List.of(), run("join Alice", "/crystals help", "Alice /crystals"));
        // The table must not exist at all, not merely be empty, so this counts tables of that name
        // in information_schema.
        assertEquals(0, select("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_NAME='fadecrystals'"));
    }

    @Test
    void disableClosesConnection() throws Exception {
        start(null, null);
        // Counts the sessions of the plug-in's user while leaving out this test's own connection,
        // which logs in as the same user.
        String count = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER='FadeCrystalsUser' AND ID<>CONNECTION_ID()";
        assertTrue(select(count) > 0);
        server.stop();
        server = null;
        // A closed session can linger briefly on the server, so this polls every 100 ms for up to
        // 50 tries, about five seconds, before asserting.
        for(int i = 0; i < 50 && select(count) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, select(count));
    }

    @Test
    void joinCreatesRowThenCachesStoredBalance() throws Exception {
        start(null, null);
        run("join Alice", "quit Alice");
        assertEquals(0, balance("Alice"));
        // Changing the row behind the plug-in shows that the next join reloads it: 1234567 must
        // come back as 1,234,567, with grouping commas.
        sql.createStatement().execute("UPDATE fadecrystals SET crystals=1234567");
        assertEquals(List.of("[Alice] You have 1,234,567 crystals."), run("join Alice", "Alice /crystals"));
        // As before the join load has filled the cache: nothing is shown.
        FadeCrystals.get().getPlayerMap().clear();
        assertEquals(List.of(), run("Alice /crystals"));
    }

    @Test
    void helpNeedsPermission() throws Exception {
        start(null, null);
        // The console holds every permission, so help prints all six of its lines.
        assertEquals(6, run("/crystals help").size());
        // Players hold no permission in the stub, so help and give are each refused with the same
        // line, and the refused give leaves the balance at zero.
        assertEquals(List.of("[Alice] You do not have permission to do that.", "[Alice] You do not have permission to do that."), run("join Alice", "Alice /crystals help", "Alice /crystals give Alice 5"));
        assertEquals(0, balance("Alice"));
    }

    @Test
    void giveToOnlineOfflineAndUnknownPlayers() throws Exception {
        start(null, null);
        // Bob quit before the give, so his balance is written while he is offline; Carol never
        // joined, so she is refused and gets no row.
        assertEquals(List.of("[console] Gave 1,500 crystals to Alice.", "[Alice] You have 1,500 crystals.", "[console] Gave 7 crystals to Bob.", "[console] Carol has never played here."),
                run("join Alice", "join Bob", "quit Bob", "/crystals give Alice 1500", "Alice /crystals", "/crystals give Bob 7", "/crystals give Carol 1"));
        assertEquals(1500, balance("Alice"));
        assertEquals(7, balance("Bob"));
        assertEquals(-1, balance("Carol"));
        // Al is offline; online Alice's name starts with it.
        assertEquals(List.of("[console] Gave 3 crystals to Al."), run("join Al", "quit Al", "/crystals give Al 3"));
        assertEquals(3, balance("Al"));
        // A word and a negative number are both rejected, leaving Alice at 1,500.
        assertEquals(List.of("[console] ten is not a valid amount.", "[console] -1 is not a valid amount."), run("/crystals give Alice ten", "/crystals give Alice -1"));
        assertEquals(1500, balance("Alice"));
    }

    @Test
    void takeRefusesMoreThanBalance() throws Exception {
        start(null, null);
        assertEquals(List.of("[console] Took 3 crystals from Bob.", "[console] Bob does not have that many crystals."),
                run("join Bob", "quit Bob", "/crystals give Bob 7", "/crystals take Bob 3", "/crystals take Bob 5").subList(1, 3));
        assertEquals(4, balance("Bob"));
    }

    @Test
    void setReplacesBalance() throws Exception {
        start(null, null);
        // Setting to 0 after a give of 9 must replace the balance, not add to it; subList skips
        // the give reply.
        assertEquals(List.of("[console] Set the crystals of Alice to 0.", "[Alice] You have 0 crystals."),
                run("join Alice", "/crystals give Alice 9", "/crystals set Alice 0", "Alice /crystals").subList(1, 3));
        assertEquals(0, balance("Alice"));
    }

    @Test
    void wrongFormsGetUsageOrHelp() throws Exception {
        start(null, null);
        // Each form with the wrong number of arguments gets its own usage line, and an unknown
        // subcommand gets the help, whose heading is the fourth line.
        List<String> printed = run("/crystals give Alice", "/crystals take", "/crystals set a b c", "/crystals frobnicate");
        assertEquals(List.of("[console] Usage: /crystals give <player> <amount>", "[console] Usage: /crystals take <player> <amount>", "[console] Usage: /crystals set <player> <amount>", "[console] --- Crystals ---"), printed.subList(0, 4));
        // Nine lines in all: three usage lines plus the six-line help.
        assertEquals(9, printed.size());
    }

    @Test
    void editedMessagesAreKeptListedColouredOrMissing() throws Exception {
        // Show-Balance written as a YAML list gives one message per item, with &b translated; the
        // file has no No-Permission key, so that message is reported missing.
        start("messages.yml", "Show-Balance:\n- '&bBalance:'\n- '%balance% crystals'\n");
        run("join Alice");
        out.reset();
        server.run("Alice /crystals");
        // The raw output is compared here, so the section sign produced from &b can be checked,
        // which run would strip.
        assertEquals("[Alice] \u00A7bBalance:\n[Alice] 0 crystals\n", out.toString(StandardCharsets.UTF_8));
        assertEquals(List.of("[Alice] Could not find: No-Permission"), run("Alice /crystals help"));
    }
}
