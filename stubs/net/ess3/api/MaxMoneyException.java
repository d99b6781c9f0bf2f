/* Stand-in for Essentials' net.ess3.api.MaxMoneyException: a balance would pass the maximum. */
package net.ess3.api;

public class MaxMoneyException extends Exception {
    private static final long serialVersionUID = 1L;

    public MaxMoneyException() {
        super("The balance would pass the maximum");
    }
}
