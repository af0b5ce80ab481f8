/*
 * Native structure holding a one-byte forget field and an opaque resource pointer.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.Structure;

public final class voLinguisticKnowledgeBuilderInitializer extends Structure
{
  public final Structure.UInt8 forget = new Structure.UInt8();
  public final Structure.OpaquePointer resource = new Structure.OpaquePointer();
}
