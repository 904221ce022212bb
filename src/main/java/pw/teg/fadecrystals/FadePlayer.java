/*
 * Holds one player's UUID and crystal balance; setCrystals changes the in-memory value and writes
 * it to that UUID's fadecrystals row through the plugin's shared database.
 */
package pw.teg.fadecrystals;

import java.util.UUID;

import pw.teg.fadecrystals.util.Database;

public class FadePlayer {

    private UUID uuid;
    private long crystals;

    public FadePlayer(UUID uuid, long crystals) {
        this.uuid = uuid;
        this.crystals = crystals;
    }

    public UUID getUuid() {
        return uuid;
    }

    public long getCrystals() {
        return crystals;
    }

    public void setCrystals(long crystals) {
        this.crystals = crystals;
        Database db = FadeCrystals.get().getDb();
        db.execute(db.prepareStatement("UPDATE fadecrystals SET crystals=? WHERE uuid=?", String.valueOf(crystals), uuid.toString()));
    }

}
