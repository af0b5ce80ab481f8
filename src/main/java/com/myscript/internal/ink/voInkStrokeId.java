/*
 * Native-layout structure holding a stroke identifier as ten UInt8 members, data_0 through data_9,
 * declared in index order so each one maps to one byte of the id.
 */
package com.myscript.internal.ink;

import com.myscript.internal.engine.Structure;

/**
 * Unlike voInkUpdateTagInfo, this class is open to subclassing and has no newArray helper.
 */
public class voInkStrokeId extends Structure
{
  public final Structure.UInt8 data_0 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_1 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_2 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_3 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_4 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_5 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_6 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_7 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_8 = new Structure.UInt8(); // uint8_t [10]

  public final Structure.UInt8 data_9 = new Structure.UInt8(); // uint8_t [10]
}
