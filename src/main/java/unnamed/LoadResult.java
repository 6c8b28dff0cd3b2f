/*
 * Immutable holder pairing a ModItem with a boolean cleared flag, both set once in the
 * constructor.
 */
package unnamed;

public final class LoadResult {

      public final ModItem entry;
      public final boolean cleared;

      public LoadResult(ModItem entry, boolean cleared) {
         super();
         this.entry = entry;
         this.cleared = cleared;
      }

   }
