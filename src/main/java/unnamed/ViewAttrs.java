package unnamed;

public abstract class ViewAttrs
{
    // RecyclerView's attributes: three framework attribute ids followed by the app's own attribute ids.
    public static final int[] recyclerViewAttrs = {
        android.R.attr.orientation,
        android.R.attr.clipToPadding,
        android.R.attr.descendantFocusability,
        2130903507,
        2130903508,
        2130903509,
        2130903510,
        2130903511,
        2130903674,
        2130903977,
        2130904034,
        2130904045
    };
}
