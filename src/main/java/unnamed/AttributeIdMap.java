package unnamed;

import android.util.SparseIntArray;

/**
 * Static lookup from one integer id to another, filled once when the class loads.
 */
public abstract class AttributeIdMap
{

    public static final SparseIntArray ATTRIBUTE_MAP;

    static 
    {
        SparseIntArray sparseintarray = new SparseIntArray();
        ATTRIBUTE_MAP = sparseintarray;
        // Keys are not appended in ascending order, so append falls back to an ordinary put and
        // lookups stay correct. A repeated key would overwrite the earlier value. Keys not listed
        // here make get return the caller's default.
        sparseintarray.append(98, 64);
        sparseintarray.append(75, 65);
        sparseintarray.append(84, 8);
        sparseintarray.append(85, 9);
        sparseintarray.append(87, 10);
        sparseintarray.append(88, 11);
        sparseintarray.append(94, 12);
        sparseintarray.append(93, 13);
        sparseintarray.append(65, 14);
        sparseintarray.append(64, 15);
        sparseintarray.append(60, 16);
        sparseintarray.append(62, 52);
        sparseintarray.append(61, 53);
        sparseintarray.append(66, 2);
        sparseintarray.append(68, 3);
        sparseintarray.append(67, 4);
        sparseintarray.append(103, 49);
        sparseintarray.append(104, 50);
        sparseintarray.append(72, 5);
        sparseintarray.append(73, 6);
        sparseintarray.append(74, 7);
        sparseintarray.append(55, 67);
        sparseintarray.append(0, 1);
        sparseintarray.append(89, 17);
        sparseintarray.append(90, 18);
        sparseintarray.append(71, 19);
        sparseintarray.append(70, 20);
        sparseintarray.append(108, 21);
        sparseintarray.append(111, 22);
        sparseintarray.append(109, 23);
        sparseintarray.append(106, 24);
        sparseintarray.append(110, 25);
        sparseintarray.append(107, 26);
        sparseintarray.append(105, 55);
        sparseintarray.append(112, 54);
        sparseintarray.append(80, 29);
        sparseintarray.append(95, 30);
        sparseintarray.append(69, 44);
        sparseintarray.append(82, 45);
        sparseintarray.append(97, 46);
        sparseintarray.append(81, 47);
        sparseintarray.append(96, 48);
        sparseintarray.append(58, 27);
        sparseintarray.append(57, 28);
        sparseintarray.append(99, 31);
        sparseintarray.append(76, 32);
        sparseintarray.append(101, 33);
        sparseintarray.append(100, 34);
        sparseintarray.append(102, 35);
        sparseintarray.append(78, 36);
        sparseintarray.append(77, 37);
        sparseintarray.append(79, 38);
        sparseintarray.append(83, 39);
        sparseintarray.append(92, 40);
        sparseintarray.append(86, 41);
        sparseintarray.append(63, 42);
        sparseintarray.append(59, 43);
        sparseintarray.append(91, 51);
        sparseintarray.append(114, 66);
    }
}
