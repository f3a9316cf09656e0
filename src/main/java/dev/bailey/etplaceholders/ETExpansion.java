/*
 * Exposes the cached data as PlaceholderAPI placeholders under the "et" prefix, turning each
 * request text into a DataManager lookup. It returns null for any text it does not recognise,
 * which PlaceholderAPI treats as an unknown placeholder.
 */
package dev.bailey.etplaceholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class ETExpansion extends PlaceholderExpansion {

    private final ETPlaceholdersPlugin plugin;

    public ETExpansion(ETPlaceholdersPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "et";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        
        if (identifier.equalsIgnoreCase("rank")) {
            // rank and tier_ need a player; with none they give an empty string.
            if (player == null) return "";
            return plugin.getDataManager().getPlayerRank(player.getName());
        }

        if (identifier.toLowerCase().startsWith("tier_")) {
            if (player == null) return "";
            // Case is kept here; DataManager lower-cases the mode itself.
            String mode = identifier.substring(5); // e.g., "tier_pot" -> "pot"
            return plugin.getDataManager().getPlayerTier(player.getName(), mode);
        }
        
        if (identifier.toLowerCase().startsWith("top_name_")) {
            // Needs exactly four parts, so "top_name_pot_3" gives mode "pot" and position 3. A
            // mode containing an underscore or a missing position gives another count and falls
            // through to null.
            String[] parts = identifier.split("_");
            if (parts.length == 4) {
                String mode = parts[2];
                try {
                    int pos = Integer.parseInt(parts[3]);
                    return plugin.getDataManager().getTopPlayerName(mode, pos);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        if (identifier.toLowerCase().startsWith("top_tier_")) {
            String[] parts = identifier.split("_");
            if (parts.length == 4) {
                String mode = parts[2];
                try {
                    int pos = Integer.parseInt(parts[3]);
                    return plugin.getDataManager().getTopPlayerTier(mode, pos);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;
    }
}
