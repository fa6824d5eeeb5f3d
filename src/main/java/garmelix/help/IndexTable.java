package garmelix.help;

/**
 * Holds a two-dimensional table of values.
 */
public final class IndexTable {
         /**
          * values is null until a caller assigns it.
          */
         public int[][] values;

         public IndexTable(Icons screen) {
                 super();
         }
 }
