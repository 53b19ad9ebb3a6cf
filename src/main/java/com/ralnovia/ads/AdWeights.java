package com.ralnovia.ads;

import java.util.ArrayList;

/**
 * Singleton holding the channel weights for video, full-screen video and inter slots; the order
 * getters put the channels with a positive weight in a weighted random order.
 */
public class AdWeights {

    public enum AdChannel {
        TT,
        GDT,
        KS
    }

    private static final AdWeights instance = new AdWeights();

    public static AdWeights getInstance() {
        return instance;
    }

    private AdWeights() {
    }

    private int ttVideoWeight = 0;
    private int gdtVideoWeight = 0;
    private int ttFullVideoWeight = 0;
    private int ksFullVideoWeight = 0;
    private int gdtInterWeight = 0;
    private int ttInterWeight = 0;

    public void setVideoWeights(int tt, int gdt) {
        ttVideoWeight = tt;
        gdtVideoWeight = gdt;
    }

    public void setFullVideoWeights(int tt, int ks) {
        ttFullVideoWeight = tt;
        ksFullVideoWeight = ks;
    }

    /**
     * Unlike the other setters, this one takes gdt first and tt second.
     */
    public void setInterWeights(int gdt, int tt) {
        gdtInterWeight = gdt;
        ttInterWeight = tt;
    }

    /**
     * A channel with weight 0 is missing from the list; both 0 gives an empty list.
     */
    public ArrayList<AdChannel> getVideoOrder() {
        return order(new AdChannel[]{AdChannel.TT, AdChannel.GDT}, new int[]{ttVideoWeight, gdtVideoWeight});
    }

    public ArrayList<AdChannel> getFullVideoOrder() {
        return order(new AdChannel[]{AdChannel.TT, AdChannel.KS}, new int[]{ttFullVideoWeight, ksFullVideoWeight});
    }

    /**
     * Draws the channels one by one without putting them back, each with a chance in proportion to
     * its weight; weights of 0 or less leave the channel out.
     */
    private ArrayList<AdChannel> order(AdChannel[] channels, int[] weights) {
        ArrayList<AdChannel> left = new ArrayList<AdChannel>();
        ArrayList<Integer> leftWeights = new ArrayList<Integer>();
        int total = 0;
        for (int i = 0; i < channels.length; i++) {
            if (weights[i] > 0) {
                left.add(channels[i]);
                leftWeights.add(weights[i]);
                total += weights[i];
            }
        }

        ArrayList<AdChannel> result = new ArrayList<AdChannel>();
        while (!left.isEmpty()) {
            // key is in [0, total). With weights 3 and 1, keys 0 to 2 pick the first channel and 3
            // picks the second, so the first comes first with chance 3/4.
            int key = (int) (Math.random() * total);
            int i = 0;
            // Walks the running sums of the weights; i stays in range because key < total, which
            // is the sum of what is left.
            while (key >= leftWeights.get(i)) {
                key -= leftWeights.get(i);
                i++;
            }
            result.add(left.remove(i));
            // Removing the drawn weight keeps total equal to the sum of the channels still left.
            total -= leftWeights.remove(i);
        }
        return result;
    }
}
