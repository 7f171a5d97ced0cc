package com.talviren.ssczlib.module.homepage.lottery;

import com.talviren.ssczlib.entity.LotteryType;

/**
 * LotteryType 枚举序号到 switch 分支编号的映射
 */
public final class LotteryTypeSwitchMap {
    /**
     * Sized to the enum count, so every ordinal has a slot. Slots not set below stay 0, and a
     * switch on them falls to its default branch.
     */
    public static final int[] $SwitchMap$com$ttzc$ssczlib$entity$LotteryType = new int[LotteryType.values().length];

    static {
        // Ordinals are read when the class loads, so reordering the enum keeps these mappings.
        // Case numbers start at 1 because 0 means unmapped.
        $SwitchMap$com$ttzc$ssczlib$entity$LotteryType[LotteryType.SQUARE.ordinal()] = 1;
        $SwitchMap$com$ttzc$ssczlib$entity$LotteryType[LotteryType.ROUND.ordinal()] = 2;
        $SwitchMap$com$ttzc$ssczlib$entity$LotteryType[LotteryType.DICE.ordinal()] = 3;
        $SwitchMap$com$ttzc$ssczlib$entity$LotteryType[LotteryType.ROUND_COLOR.ordinal()] = 4;
    }

}
