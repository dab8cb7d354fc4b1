package app.catalog.model;

import java.util.List;

/**
 * The font catalog config ("app_fonts"): the subsets fonts are grouped in and the font families.
 */
public class CatalogData {

    public List<Category> subsets;
    public List<Family> familys;

    public static class Category {
        public int id;
        public int sort;
    }

    /**
     * Ordered by the sort of its subset, then by its own sort, higher values first.
     */
    public static class Family implements Comparable<Family> {
        public String name;
        public String key;
        public int cid;
        /**
         * Id of the subset the family belongs to.
         */
        public int plid;
        public int sort;
        /**
         * Copied from the subset before the families are ordered.
         */
        public int subset_sort;

        @Override
        public int compareTo(Family other) {
            if (this.subset_sort != other.subset_sort) {
                return Integer.compare(other.subset_sort, this.subset_sort);
            }
            return Integer.compare(other.sort, this.sort);
        }
    }
}
