package com.Belnovel.Leaf_Spy_Pro;

/** Named only as a field type by the other modules. */
public class showlog {
}
