/* Stand-in for Essentials' com.earth2me.essentials.User: a player's money, starting at 0, at most 10 trillion. */
package com.earth2me.essentials;

import java.math.BigDecimal;

import net.ess3.api.MaxMoneyException;

public class User {
    /**
     * A fixed cap here, while Essentials takes the maximum balance from its configuration.
     */
    private static final BigDecimal MAX_MONEY = new BigDecimal("10000000000000");
    private BigDecimal money = BigDecimal.ZERO;

    public synchronized BigDecimal getMoney() {
        return money;
    }

    public synchronized void setMoney(BigDecimal value) throws MaxMoneyException {
        if (value.compareTo(MAX_MONEY) > 0) {
            throw new MaxMoneyException();
        }
        money = value;
    }

    public synchronized void takeMoney(BigDecimal value) {
        money = money.subtract(value);
    }

    public synchronized void giveMoney(BigDecimal value) throws MaxMoneyException {
        setMoney(money.add(value));
    }
}
