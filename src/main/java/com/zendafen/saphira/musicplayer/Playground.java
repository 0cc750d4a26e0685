/*
 * Puts two entries into a SparseIntArray and prints the value stored under key 0.
 */
package com.zendafen.saphira.musicplayer;

import android.util.SparseIntArray;

public class Playground {
    public static void main(String[] args) {
        SparseIntArray array = new SparseIntArray();
        array.put(0, 1);
        array.put(1, 2);
        System.out.println(array.get(0));
    }
}
