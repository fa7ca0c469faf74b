/*
 * Adapts FilterWord across a Bridge in both directions with one class. An instance built from a
 * Bridge turns each FilterWord method into a fixed code sent to that bridge, with any arguments
 * packed into a ValueSet. An instance built from a FilterWord uses call() to map the same codes,
 * such as 241103 for getId, back onto that word. Options crossing in either direction are
 * rewrapped as vc, so each side sees the interface it expects.
 */
package com.bytedance.sdk.openadsdk.qp.s.s;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public final class vc implements Bridge, FilterWord {

    /**
     * Peer that the FilterWord methods call; it is never null, because a null origin and the
     * FilterWord constructor both put the empty bridge here.
     */
    private final Bridge s;

    /**
     * Local word that call() serves; it stays null for a Bridge-built instance, whose call() then
     * returns null for every code.
     */
    private FilterWord a;

    public vc(Bridge origin) {
        s = origin == null ? ValueSetBuilder.EMPTY_BRIDGE : origin;
    }

    public vc(FilterWord origin) {
        this.a = origin;
        s = ValueSetBuilder.EMPTY_BRIDGE;
    }

    @Override
    public String getId() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        return s.call(241103, globalBuilder.build(), String.class);
    }

    @Override
    public String getName() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        return s.call(241104, globalBuilder.build(), String.class);
    }

    @Override
    public boolean isValid() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        return s.call(241107, globalBuilder.build(), boolean.class);
    }

    @Override
    public List<FilterWord> getOptions() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        List list = s.call(241108, globalBuilder.build(), List.class);
        // A null list from the peer becomes an empty one, so this method always returns a non-null
        // list of Bridge-backed wrappers.
        List<Bridge> bridges = list != null ? ((List<Bridge>)list) : new ArrayList<>(0);
        List<FilterWord> selectionWords = new ArrayList<>();
        for (Bridge item : bridges) {
            selectionWords.add(new vc(item));
        }
        return selectionWords;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(1);
        globalBuilder.putBoolean(0, isSelected);
        s.call(241102, globalBuilder.build(), Void.class);
    }

    @Override
    public void addOption(FilterWord word) {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(1);
        // The word is wrapped as a FilterWord-backed vc, so the peer receives a Bridge it can call
        // back into.
        globalBuilder.putObject(0, new vc(word));
        s.call(241101, globalBuilder.build(), Void.class);
    }

    @Override
    public boolean hasSecondOptions() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        return s.call(241106, globalBuilder.build(), boolean.class);
    }

    @Override
    public boolean getIsSelected() {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(0);
        return s.call(241105, globalBuilder.build(), boolean.class);
    }

    @Override
    public ValueSet values() {
        return ValueSetBuilder.EMPTY_VALUES;
    }

    @Override
    public <T> T call(int method, ValueSet args, Class<T> valueType) {
        // Returning here also skips the s hook.
        if (a == null) {
            return null;
        }
        switch (method) {
            case 241103:
                return (T) a.getId();
            case 241104:
                return (T) a.getName();
            case 241107:
                return (T) Boolean.class.cast(a.isValid());
            case 241108: {
                // Each option goes across wrapped, as the peer's getOptions reads Bridges.
                List<FilterWord> words = a.getOptions();
                // A null list from the word is passed on as null; the Bridge-side getOptions then
                // turns it into an empty list.
                if (words == null) {
                    return null;
                }
                List<Bridge> options = new ArrayList<>(words.size());
                for (FilterWord word : words) {
                    options.add(new vc(word));
                }
                return (T) options;
            }
            case 241102: {
                boolean isSelected = args.booleanValue(0);
                a.setIsSelected(isSelected);
                break;
            }
            case 241106:
                return (T) Boolean.class.cast(a.hasSecondOptions());
            case 241105:
                return (T) Boolean.class.cast(a.getIsSelected());
            case 241101: {
                // The Bridge in slot 0 is wrapped as a Bridge-backed vc, so the local word
                // receives a FilterWord.
                vc call = new vc(args.objectValue(0, Bridge.class));
                a.addOption(call);
                break;
            }
            default:
                break;
        }
        // Only the two setters and unknown codes reach this hook; the getters return above it.
        s(method, args, valueType);
        return null;
    }


    protected void s(int method, ValueSet args, Class valueType){

    }

}
