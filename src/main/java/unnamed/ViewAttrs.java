package unnamed;

public abstract class ViewAttrs
{
    // Three framework attribute ids followed by the app's own attribute ids.
    public static final int[] viewAttrs = {
        16842948,
        16842987,
        16842993,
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
