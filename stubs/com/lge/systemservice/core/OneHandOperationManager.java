// Stand-in for LG's one-hand operation service (com.lge.systemservice.core.OneHandOperationManager):
// counts the blocks that editors hold while the pen is down; the host has no one-hand mode to block.
package com.lge.systemservice.core;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class OneHandOperationManager {
    private final Set<String> mBlocks = new HashSet<>();

    public OneHandOperationManager(Context context) {
    }

    public void acquireBlock(String tag) {
        mBlocks.add(tag);
    }

    public void releaseBlock(String tag) {
        mBlocks.remove(tag);
    }
}
