// Stand-in for Mojang authlib: not served by any registry here; called members only.
package com.mojang.authlib.properties;

import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

// A profile's properties by name; the backing multimap sits in the field "properties", which the mod may replace by reflection.
public class PropertyMap extends ForwardingMultimap<String, Property> {
    private Multimap<String, Property> properties = LinkedHashMultimap.create();

    @Override
    protected Multimap<String, Property> delegate() {
        return properties;
    }
}
