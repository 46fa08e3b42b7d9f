/*
 * Holds the result of a hook check: a set of detected HookType values and a status that starts as
 * HookStatus.INITIAL. mergeHookingInfo folds another result into this one by adding its hook types
 * and then passing, through setAverted, whether that result was averted. encodeReturn packs the
 * set and the status into bit flags on an int. setAverted changes the status only for some current
 * statuses, so the order of merges can decide the final status. The two static counters are shared
 * by every instance and updated on each call.
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

import java.util.EnumSet;
import java.util.Iterator;

public final class AntiHooking$HookInfo {
   /**
    * Static, so all instances advance the same counter; each method updates it and lastValue with
    * additions reduced modulo 128.
    */
   private static int rollingState = 0;
   private static int lastValue = 1;
   /**
    * Only setAverted writes this, and only to AVERTED or NOT_AVERTED.
    */
   int status = HookStatus.INITIAL;
   /**
    * A raw EnumSet of HookType; in encodeReturn each ordinal selects bit 29 minus that ordinal.
    */
   EnumSet hookTypes = EnumSet.noneOf(HookType.class);

   // Packs the detection result into the given value: bit 31 when any hook was found,
   // bit 30 when the hook was averted, and one bit per detected hook type below that.
   // The rollingState/lastValue arithmetic only drives opaque predicates.
   public final int encodeReturn(int i) {
      int zero = 0;
      // For an empty set, the top bit of i is kept as passed in rather than cleared.
      switch (hookTypes.isEmpty() ? 81 : 13) {
         case 13:
            {
               i |= 0x80000000;
               int state = rollingState;
               int step = -79;
               // Equals state + 79, since (a | b) * 2 - (a ^ b) is a + b; the other mixes below
               // are additions written in similar ways.
               int mixed = ((-step | state) << 1) - (state ^ -step);
               lastValue = mixed % 128;
               if (mixed % 2 == 0) {}
               break;
            }
         default:
            {
               int state = rollingState;
               int step = -103;
               int mixed = ((-step | state) << 1) - (state ^ -step);
               lastValue = mixed % 128;
               if (mixed % 2 == 0) {}
               break;
            }
      }
      int avertedFlag;
      // avertedFlag becomes 1 only when status is exactly AVERTED; INITIAL and NOT_AVERTED both
      // give 0.
      switch (status == HookStatus.AVERTED ? 1 : 0) {
         case 0:
            {
               int state = rollingState;
               int mixed = ((state & 0x4d) << 1) + (state ^ 0x4d);
               lastValue = mixed % 128;
               if (mixed % 2 == 0) {}
               avertedFlag = 0;
               break;
            }
         default:
            {
               int state = rollingState;
               int mixed = (state | 0x6b) + (state & 0x6b);
               lastValue = mixed % 128;
               if (mixed % 2 == 0) {}
               int next = lastValue + 63;
               rollingState = next % 128;
               switch (next % 2 != 0 ? 1 : 0) {
                  case 0:
                     avertedFlag = 1;
                     break;
                  default:
                     {
                        ((AntiHooking$HookInfo) null).baseHashCode();
                        avertedFlag = 1;
                        break;
                     }
               }
               break;
            }
      }
      int avertedBit;
      switch (avertedFlag != 0 ? 46 : 70) {
         case 46:
            {
               int state = rollingState;
               int mixed = ((state & 0x59) << 1) + (state ^ 0x59);
               lastValue = mixed % 128;
               if (mixed % 2 == 0) {}
               avertedBit = 1073741824;
               break;
            }
         default:
            avertedBit = 0;
            break;
      }
      int result = avertedBit & i | i ^ avertedBit;
      Iterator iterator = hookTypes.iterator();
      while (iterator.hasNext()) {
         int last = lastValue;
         int mixed = (last | 0x27) + (last & 0x27);
         rollingState = mixed % 128;
         if (mixed % 2 != 0) {}
         // Ordinal 0 maps to bit 29 and ordinal 2 to bit 27; one hook of ordinal 1, status AVERTED
         // and i = 0 give 0x80000000 | 0x40000000 | 0x10000000 = 0xD0000000.
         int typeBit = 1 << 29 - ((HookType) iterator.next()).ordinal();
         result = typeBit & result | result ^ typeBit;
      }
      int state = rollingState;
      int mixed = (state | 7) + (state & 7);
      lastValue = mixed % 128;
      switch (mixed % 2 != 0 ? 1 : zero) {
         case 1:
            break;
         default:
            {
               int length = ((Object[]) null).length;
               break;
            }
      }
      return result;
   }

   /**
    * When info has no hook types, neither this set nor the status changes; otherwise its types are
    * added and setAverted receives whether info's status was AVERTED.
    */
   public final void mergeHookingInfo(AntiHooking$HookInfo info) {
      boolean averted = true;
      int state = rollingState;
      int mixed = ((state & 0x15) << 1) + (state ^ 0x15);
      lastValue = mixed % 128;
      if (mixed % 2 == 0) {}
      int hasHooks;
      // hasHooks is 1 when info contributes any hook types; when it is 0 both the set update and
      // the status update are skipped.
      switch (!info.hookTypes.isEmpty() ? 0 : 1) {
         case 0:
            {
               int next = lastValue + 111;
               rollingState = next % 128;
               if (next % 2 != 0) {}
               int other = rollingState + 67;
               lastValue = other % 128;
               switch (other % 2 == 0 ? 78 : 97) {
                  case 97:
                     hasHooks = 1;
                     break;
                  default:
                     {
                        int length = ((Object[]) null).length;
                        hasHooks = 1;
                        break;
                     }
               }
               break;
            }
         default:
            {
               int next = lastValue + 71;
               rollingState = next % 128;
               if (next % 2 != 0) {}
               hasHooks = 0;
               break;
            }
      }
      switch (hasHooks != 0 ? 1 : 0) {
         case 0:
            break;
         default:
            {
               int last = lastValue;
               int step = -85;
               int next = ((-step | last) << 1) - (last ^ -step);
               rollingState = next % 128;
               merge: {
                  notAverted: {
                     if (next % 2 != 0) {
                        hookTypes.addAll(info.hookTypes);
                        int otherStatus = info.status;
                        int avertedStatus = HookStatus.AVERTED;
                        int trap = 82 / 0;
                        switch (otherStatus == avertedStatus ? 0 : 1) {
                           case 0:
                              break;
                           default:
                              break notAverted;
                        }
                     } else {
                        // Info's hook types are kept even when info was not averted; only the flag
                        // passed to setAverted falls back to false.
                        hookTypes.addAll(info.hookTypes);
                        if (info.status != HookStatus.AVERTED) {
                           break notAverted;
                        }
                     }
                     // Reduces to lastValue + 51, because ~-(-51) is -52.
                     int counter = lastValue - ~-(-51) - 1;
                     rollingState = counter % 128;
                     switch (counter % 2 != 0 ? 27 : 6) {
                        case 6:
                           break;
                        default:
                           {
                              int trap = 2 / 0;
                              break;
                           }
                     }
                     break merge;
                  }
                  averted = false;
               }
               // The status may still stay as it was here, since setAverted checks statusMap
               // first.
               setAverted(averted);
               break;
            }
      }
      int tail = rollingState + 41;
      lastValue = tail % 128;
      if (tail % 2 == 0) {}
   }

   /**
    * The flag picks between AVERTED and NOT_AVERTED; the counters are advanced on every call,
    * including when the status is left alone.
    */
   public final void setAverted(boolean averted) {
      int last = lastValue;
      int step = -117;
      int mixed = ((-step | last) << 1) - (last ^ -step);
      rollingState = mixed % 128;
      update: {
         // Only statuses mapped to 1 or 2 may be changed.
         switch (mixed % 2 != 0 ? 29 : 78) {
            case 29:
               // status is used directly as an index, so it must lie within statusMap's bounds or
               // the lookup throws ArrayIndexOutOfBoundsException.
               switch (HookTables.statusMap[this.status >>> 0]) {
                  case 1:
                  case 2:
                     break;
                  default:
                     break update;
               }
               break;
            default:
               {
                  int[] statusMap = HookTables.statusMap;
                  int current = this.status;
                  int minusOne = -1;
                  switch (statusMap[((current & minusOne) << 1) + (current ^ minusOne)]) {
                     case 1:
                     case 2:
                        break;
                     default:
                        break update;
                  }
                  break;
               }
         }
         int newStatus;
         // true maps to AVERTED and false to NOT_AVERTED; no other status can be written here.
         switch (averted ? 3 : 11) {
            case 11:
               newStatus = HookStatus.NOT_AVERTED;
               break;
            default:
               {
                  int state = rollingState;
                  int next = (state | 0x29) + (state & 0x29);
                  lastValue = next % 128;
                  if (next % 2 == 0) {}
                  newStatus = HookStatus.AVERTED;
                  break;
               }
         }
         this.status = newStatus;
         int counter = lastValue + 65;
         rollingState = counter % 128;
         switch (counter % 2 != 0 ? 1 : 9) {
            case 9:
               break;
            default:
               {
                  int trap = 7 / 0;
                  break;
               }
         }
      }
      // Runs after the labeled block whether or not the status was changed.
      int counter = lastValue + 103;
      rollingState = counter % 128;
      switch (counter % 2 != 0 ? 1 : 0) {
         case 0:
            break;
         default:
            {
               ((AntiHooking$HookInfo) null).baseHashCode();
               break;
            }
      }
   }

   /**
    * Gives Object's identity-based hash, since this class defines no hashCode of its own.
    */
   private int baseHashCode() {
      return super.hashCode();
   }
}
