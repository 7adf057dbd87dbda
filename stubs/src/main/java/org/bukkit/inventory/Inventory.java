// Stand-in for Bukkit's Inventory: titled slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /** Fills similar stacks first, then empty slots; what does not fit is handed back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        // A null argument throws NullPointerException at getAmount here, where Bukkit rejects it
        // up front with IllegalArgumentException.
        for (int a = 0; a < add.length; a++) {
            int amount = add[a].getAmount();
            // Only the material's limit caps a stack here, while Bukkit also caps it at the
            // inventory's own maximum stack size.
            int max = add[a].getType().getMaxStackSize();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(add[a]) && items[i].getAmount() < max) {
                    int moved = Math.min(amount, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null) {
                    items[i] = add[a].clone();
                    items[i].setAmount(Math.min(amount, max));
                    amount -= items[i].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = add[a].clone();
                rest.setAmount(amount);
                left.put(a, rest);
            }
        }
        return left;
    }

    /** Takes the amounts from similar stacks; what could not be found is handed back by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        // A null argument fails here with NullPointerException, while Bukkit throws
        // IllegalArgumentException before removing anything.
        for (int a = 0; a < remove.length; a++) {
            int amount = remove[a].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(remove[a])) {
                    int taken = Math.min(amount, items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() - taken);
                    amount -= taken;
                    if (items[i].getAmount() == 0) {
                        items[i] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = remove[a].clone();
                rest.setAmount(amount);
                left.put(a, rest);
            }
        }
        return left;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack i : items) {
            if (i != null && i.isSimilar(item)) {
                found += i.getAmount();
            }
        }
        return found >= amount;
    }
}
