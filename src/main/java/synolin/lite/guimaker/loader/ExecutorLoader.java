/*
 * Converts an Executor's settings into a Serializable form and writes them back. The constructor
 * copies the executor's fields into this object, and store copies them onto a target Executor.
 * Economy prices are kept by service name rather than by EconomyService and are looked up again
 * through GUIMakerAPI in store. Nested success and failure executors go through
 * GUIHolderLoader.convert and reconvert, so the loader tree mirrors the executor tree.
 * clearUnnecessary can be called in between so that store leaves the executor with no cooldowns.
 */
package synolin.lite.guimaker.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

import synolin.lite.guimaker.EconomyService;
import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.executors.Action;
import synolin.lite.guimaker.executors.Executor;

public class ExecutorLoader implements Serializable
{

    private static final long serialVersionUID = 7803625339343432960L;

    // requires confirmation
    private boolean confirmation;
    // economy prices
    private Map<String, Double> prices = new HashMap<>();

    // executor's permission
    private String permission;

    // permission issue message
    private String permissionMessage;

    // item required message
    private String itemMsg;

    // economy failed message
    private String priceMessage;

    // close on click
    private boolean close;

    // take items
    private boolean takeItem;

    // cancel interaction
    private boolean cancel;

    // action set
    private Set<Action> actions = new LinkedHashSet<>();

    // cooldown and cooldowns
    private long cooldown;
    private String cooldownMessage;
    private String confirmMessage;
    /**
     * One long value per player UUID, copied in both directions and emptied by clearUnnecessary.
     */
    private Map<UUID, Long> cooldowns = new HashMap<>();

    // executed on success, failed etc..
    private List<ExecutorLoader> onSuccess = new ArrayList<>();
    /**
     * Nested loaders, each built from its own Executor, so conversion recurses to any depth.
     */
    private List<ExecutorLoader> onFailed = new ArrayList<>();

    // required ItemStacks
    private Set<ItemStack> requiredItems = new HashSet<>();

    public ExecutorLoader(Executor executor)
    {
        this.confirmation = executor.requiresConfirmation;
        // Prices are re-keyed by the service's name() string so the map holds only strings and
        // doubles.
        for(Map.Entry<EconomyService, Double> price : executor.prices.entrySet())
        {
            this.prices.put(price.getKey().name(), price.getValue());
        }
        this.requiredItems.addAll(executor.requiredItems);
        // Each nested Executor becomes a new ExecutorLoader through the same constructor.
        this.onSuccess.addAll(GUIHolderLoader.convert(executor.onSuccess));
        this.onFailed.addAll(GUIHolderLoader.convert(executor.onFailed));
        this.cancel = executor.cancelInteraction;
        this.permission = executor.permission;
        this.takeItem = executor.takeRequiredItems;
        this.permissionMessage = executor.permissionMessage;
        this.close = executor.closeOnClick;
        this.itemMsg = executor.itemMessage;
        this.actions.addAll(executor.actions);
        this.priceMessage = executor.economyMessage;
        this.cooldown = executor.delay;
        this.cooldownMessage = executor.delayMessage;
        this.cooldowns.putAll(executor.cooldowns);
        this.confirmMessage = executor.confirmMessage;
    }

    public void clearUnnecessary()
    {
        // Only the cooldowns are dropped; every other setting survives a later store.
        this.cooldowns.clear();
    }

    public void store(Executor executor)
    {
        executor.cancelInteraction = this.cancel;
        executor.requiresConfirmation = confirmation;
        // Cleared first, so the executor keeps only the prices whose service can be resolved
        // below.
        executor.prices.clear();
        executor.economyMessage = priceMessage;
        executor.takeRequiredItems = takeItem;
        executor.itemMessage = this.itemMsg;
        for(Map.Entry<String, Double> price : this.prices.entrySet())
        {
            // A name with no registered service is logged and skipped, and the rest of the
            // executor is still written; a price saved under an unregistered name is lost.
            EconomyService economy = GUIMakerAPI.getEconomy(price.getKey());
            if (economy != null)
                executor.prices.put(economy, price.getValue());
            else
                Util.log("Missing economy service : " + price.getKey());
        }
        executor.requiredItems.addAll(requiredItems);
        executor.confirmMessage = confirmMessage;
        executor.permission = this.permission;
        executor.delay = this.cooldown;
        executor.delayMessage = this.cooldownMessage;
        // Cleared before the copy, so the executor's cooldowns end up exactly equal to this
        // loader's.
        executor.cooldowns.clear();
        executor.cooldowns.putAll(cooldowns);
        // reconvert creates a new Executor for each nested loader and calls store on it, which
        // recurses through deeper levels.
        executor.onSuccess.addAll(GUIHolderLoader.reconvert(onSuccess));
        executor.onFailed.addAll(GUIHolderLoader.reconvert(onFailed));
        executor.permissionMessage = permissionMessage;
        executor.closeOnClick = close;
        // Cleared before the refill, and the refill follows the insertion order of this loader's
        // LinkedHashSet.
        executor.actions.clear();
        executor.actions.addAll(actions);
    }
}
