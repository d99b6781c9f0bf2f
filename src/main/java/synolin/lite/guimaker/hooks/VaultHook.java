/*
 * Wraps a Vault Economy supplied by the caller as an EconomyService, passing balance reads and
 * money changes straight through to it.
 */
package synolin.lite.guimaker.hooks;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

import synolin.lite.guimaker.EconomyService;
import synolin.lite.guimaker.GUIMakerAPI;

public class VaultHook implements EconomyService{
    private Economy econ;
    public VaultHook(Economy economy){
        this.econ = economy;
    }
    @Override
    public String name() {
        return "VAULT";
    }

    @Override
    public String getCurrencyName(){
        return GUIMakerAPI.getPlugin().getConfig().getString("vault-currency");
    }

    @Override
    public double getBalance(Player player){
        return this.econ.getBalance(player);
    }

    @Override
    public void withdraw(Player player, double amount){
        // A negative amount flips to the opposite operation with the sign removed, e.g.
        // withdraw(p, -3) deposits 3. The flipped value is non-negative, so the recursion stops
        // after one hop.
        if (amount < 0)
            deposit(player, -amount);
        else
            econ.withdrawPlayer(player, amount);
    }

    @Override
    public void deposit(Player player, double amount){
        if (amount < 0)
            withdraw(player, -amount);
        else
            econ.depositPlayer(player, amount);
    }
}
