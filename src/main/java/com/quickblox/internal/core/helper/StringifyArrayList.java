package com.quickblox.internal.core.helper;

import java.util.ArrayList;

// A list of strings that an answer may carry as a JSON array or as one comma-separated string
public class StringifyArrayList extends ArrayList<String> {
}
