/* Stand-in for Vault's net.milkbowl.vault.economy.Economy: the economy service the stand-in Vault registers, whose balances are the stand-in Essentials' balances. */
package net.milkbowl.vault.economy;

import java.math.BigDecimal;

import com.earth2me.essentials.Essentials;

import net.ess3.api.MaxMoneyException;

import org.bukkit.entity.Player;

public class Economy {
    private final Essentials essentials;

    public Economy(Essentials essentials) {
        this.essentials = essentials;
    }

    public double getBalance(Player player) {
        return essentials.getUser(player).getMoney().doubleValue();
    }

    public void withdrawPlayer(Player player, double amount) {
        essentials.getUser(player).takeMoney(BigDecimal.valueOf(amount));
    }

    /** Past Essentials' maximum balance, nothing is given. */
    public void depositPlayer(Player player, double amount) {
        try {
            essentials.getUser(player).giveMoney(BigDecimal.valueOf(amount));
        } catch (MaxMoneyException e) {
            System.err.println(e.getMessage());
        }
    }
}
