/*
 * Weighted random picker. setItems copies entries from a map of element to weight, and
 * getWeightedRandom returns one element with a chance proportional to its weight.
 */
package com.garmerio.hatchilib.shop;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomCollection<E> {
    private final Map<E, Double> map = new HashMap<E, Double>();
    private double total = 0;
    private final Random random;

    public RandomCollection(Random r) {
        random = r;
    }

    public RandomCollection() {
        this(new Random());
    }

    /**
     * Non-positive weights are dropped, so such elements can never be drawn.
     */
    private void add(double weight, E obj) {
        if (weight <= 0)
        	return;
        total += weight;
        map.put(obj, weight);
    }

    // exponential race: the element with the smallest -ln(u)/weight wins,
    // so each element is picked with probability proportional to its weight
    public E getWeightedRandom() {
    	// An empty collection skips the loop and returns null; with weights 1 and 3, the two
    	// elements come out about 25 and 75 percent of the time.
    	double min = Double.MAX_VALUE;
        E closest = null;
        for (E k : map.keySet()) {
            double key = - Math.log(random.nextDouble()) / map.get(k);
            if (key < min){
                min = key;
                closest = k;
            }
        }
        return closest;
    }
    
    public void setItems(Map<E, Double> itemsToAdd) {
    	for (Map.Entry<E, Double> entry : itemsToAdd.entrySet()) {
    	    add(entry.getValue(), entry.getKey());
    	}
    }
}
