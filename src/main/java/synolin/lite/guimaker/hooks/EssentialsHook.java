/*
 * Adapts the Essentials plugin's per-player money to the EconomyService interface. The constructor
 * looks up the loaded Essentials plugin once. Each balance call fetches the player's User from it
 * and converts between double and BigDecimal.
 */
package synolin.lite.guimaker.hooks;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.math.BigDecimal;

import net.ess3.api.MaxMoneyException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import synolin.lite.guimaker.EconomyService;
import synolin.lite.guimaker.GUIMakerAPI;

public class EssentialsHook implements EconomyService {
    private Essentials ess;
    public EssentialsHook() {
        // The lookup runs only once, so the hook has to be created after Essentials has loaded.
        this.ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
    }

    @Override
    public String name() {
        return "ESSENTIALS";
    }

    @Override
    public String getCurrencyName() {
        // Reads the same vault-currency config key as the Vault hook, so both hooks report the
        // same name.
        return GUIMakerAPI.getPlugin().getConfig().getString("vault-currency");
    }

    @Override
    public double getBalance(Player player)
    {
        User user = ess.getUser(player);
        return user.getMoney().doubleValue();
    }

    @Override
    public void withdraw(Player player, double amount)
    {
        if (amount < 0) {
            // A negative withdrawal becomes a deposit of its absolute value, e.g. withdraw(p, -5)
            // deposits 5. Deposit does the mirror swap, and the flipped amount is positive, so the
            // calls never bounce back and forth.
            deposit(player, -amount);
        } else {
            User user = ess.getUser(player);
            // BigDecimal.valueOf goes through the double's canonical string form, so 0.1 arrives
            // as exactly 0.1.
            user.takeMoney(BigDecimal.valueOf(amount));
        }
    }

    @Override
    public void deposit(Player player, double amount)
    {
        if (amount < 0){
            withdraw(player, -amount);
        } else {
            User user = ess.getUser(player);
            try {
                user.giveMoney(BigDecimal.valueOf(amount));
            } catch (MaxMoneyException e) {
                // exceeding the balance limit is ignored
            }
        }

    }
}
