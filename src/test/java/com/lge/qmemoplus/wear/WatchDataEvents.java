package com.lge.qmemoplus.wear;

import android.content.ContentValues;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataRequest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;

/**
 * The DataEventBuffer Play services hands to WearableListenerService.onDataChanged when the watch
 * changes data items: Play services' own DataEventBuffer over its DataHolder, one row per item
 * (event type, "wear://node/path" URI, the item's bytes, no asset).
 *
 * <p>Two things Android's runtime takes and the JVM refuses keep the shipped classes from running
 * on this host: DataHolder's constructor from a Cursor wraps the code before its this(...) call in a
 * try/finally (the JVM's verifier rejects the class), and the wearable item reads its assets'
 * columns through DataBufferRef's protected getters on another DataBufferRef (the JVM's access
 * check refuses the call). Before first use both classes are defined into the test's class loader
 * from their shipped bytes, DataHolder with that one constructor's exception table left out (the
 * constructor is not used here), DataBufferRef with its protected methods public; all other code
 * is the shipped code.
 */
public final class WatchDataEvents {
    private static boolean sHolderDefined;

    private WatchDataEvents() {
    }

    /** One TYPE_CHANGED event for each item, as the watch put them. */
    public static DataEventBuffer changed(String node, PutDataRequest... items) {
        defineHolder();
        DataHolder.Builder rows = DataHolder.builder(new String[] {"event_type", "path", "data", "asset_key", "asset_id"});
        for (PutDataRequest item : items) {
            ContentValues row = new ContentValues();
            row.put("event_type", DataEvent.TYPE_CHANGED);
            row.put("path", "wear://" + node + item.getUri().getPath());
            row.put("data", item.getData());
            // an item without assets: its one row names none
            row.putNull("asset_key");
            row.putNull("asset_id");
            rows.withRow(row);
        }
        return new DataEventBuffer(rows.build(0));
    }

    private static synchronized void defineHolder() {
        if (sHolderDefined) {
            return;
        }
        define("com/google/android/gms/common/data/DataBufferRef", (access, name, desc) ->
                (access & Opcodes.ACC_PROTECTED) != 0
                        ? access & ~Opcodes.ACC_PROTECTED | Opcodes.ACC_PUBLIC : access, null);
        define("com/google/android/gms/common/data/DataHolder", (access, name, desc) -> access,
                (name, desc) -> "<init>".equals(name) && desc.startsWith("(Landroid/database/Cursor;"));
        sHolderDefined = true;
    }

    private interface Access {
        int of(int access, String name, String desc);
    }

    private interface Which {
        boolean dropsHandlers(String name, String desc);
    }

    /** Defines the shipped class into the test's class loader with the given changes. */
    private static void define(String className, Access access, Which handlersDropped) {
        byte[] shipped;
        try (InputStream in = AbstractDataBuffer.class.getClassLoader()
                .getResourceAsStream(className + ".class")) {
            shipped = in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ClassReader reader = new ClassReader(shipped);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int flags, String name, String desc, String signature,
                    String[] exceptions) {
                MethodVisitor method = super.visitMethod(access.of(flags, name, desc), name, desc,
                        signature, exceptions);
                if (handlersDropped == null || !handlersDropped.dropsHandlers(name, desc)) {
                    return method;
                }
                return new MethodVisitor(Opcodes.ASM9, method) {
                    @Override
                    public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
                    }
                };
            }
        }, 0);
        try {
            MethodHandles.privateLookupIn(AbstractDataBuffer.class, MethodHandles.lookup())
                    .defineClass(writer.toByteArray());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
