/*
 * Declares a money backend for players, with its own name, a currency name, a balance query, and
 * withdraw and deposit calls.
 */
package synolin.lite.guimaker;

import org.bukkit.entity.Player;

public interface EconomyService {
    String name();
    String getCurrencyName();
    double getBalance(Player p);
    void withdraw(Player p, double amount);
    void deposit(Player p, double amount);
}
