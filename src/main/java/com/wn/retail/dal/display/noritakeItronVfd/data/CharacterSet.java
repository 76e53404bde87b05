package com.wn.retail.dal.display.noritakeItronVfd.data;

/**
 * Typesafe enumeration of the display's character sets; instances exist only as the public
 * constants below, so reference equality identifies a set.
 */
public final class CharacterSet {
      // This is Nori&Itron Character Set
      public static final CharacterSet PC437    = new CharacterSet("PC437(USA - Euro std)",     437,  (byte) 0x00);
      public static final CharacterSet KATAKANA = new CharacterSet("KATAKANA(Japanese)",        932,  (byte) 0x01);
      public static final CharacterSet PC850    = new CharacterSet("PC850(Multilingual)",       850,  (byte) 0x02);
      public static final CharacterSet PC860    = new CharacterSet("PC860(Portuguese)",         860,  (byte) 0x03);
      public static final CharacterSet PC863    = new CharacterSet("PC863(Canadian-French)",    863,  (byte) 0x04);
      public static final CharacterSet PC865    = new CharacterSet("PC865(Nordic)",             865,  (byte) 0x05);
      /**
       * Ids jump from 0x05 to 0x10 here; each id is the byte written to the device, so the gap
       * must be kept as is.
       */
      public static final CharacterSet WPC1252  = new CharacterSet("WPC1252",                   1252, (byte) 0x10);
      public static final CharacterSet PC866    = new CharacterSet("PC866(Cyrillic#2)",         866,  (byte) 0x11);
      public static final CharacterSet PC852    = new CharacterSet("PC852(Latin 2)",            852,  (byte) 0x12);
      public static final CharacterSet PC858    = new CharacterSet("PC858",                     858,  (byte) 0x13);

      private final String name;
      private final int  charsetValue;
      private final byte  id;

      private CharacterSet(String name, int charset, byte id) {
          charsetValue = charset;
          this.name    = name;
          this.id      = id;
      }

      public int getCharsetValue() {
         return charsetValue;
      }

      public byte getId() {
         return id;
      }

      /**
       * Builds the list by reflection over public fields, so any new public CharacterSet constant
       * is picked up with no change here; order follows getFields(), which has no guaranteed
       * order.
       */
      public static CharacterSet[] values() {
          // Create a return value
          final java.util.Vector<CharacterSet> characterSet = new java.util.Vector<CharacterSet>();
          // Any failure is swallowed, so the result may be empty or partial but is never null.
          try {
            // get all public fields from our CharacterSet class
            final java.lang.reflect.Field fields[] = CharacterSet.class.getFields();
            // walk trough the list and filter CharacterSet's
            for (int i=0; i<fields.length; i++) {
                // use try/catch to handle security exceptions
                try {
                   // try to get a instrance of declared field
                   Object o = fields[i].get(null);
                   // if this isn't null and result of a instance test
                   if (o instanceof CharacterSet)  {
                      // add it to the return vector
                      characterSet.add((CharacterSet)o);
                   }
                } catch(Exception e) {}
            }
          } catch(Exception e) {};
          // now convert the vector to a array of CharacterSet and return it
          return characterSet.toArray(new CharacterSet[0]);
      }

      /**
       * Returns the code page numbers in ascending order, e.g. 437, 850, 852, 858, ... 1252,
       * independent of declaration order; duplicates would be kept.
       */
      public static int[] charSetValues() {
         CharacterSet[] cs = values();
         int[] ret = new int[cs.length];
         for (int i = 0; i < cs.length; i++) {
           ret[i] = cs[i].charsetValue;
         }
         java.util.Arrays.sort(ret);
         return ret;
      }

      /**
       * The name is for display only and plays no part in equality.
       */
      @Override
      public String toString() {
          return (new StringBuffer("CharacterSet[")).append(name).append("]").toString();
      }
    }
