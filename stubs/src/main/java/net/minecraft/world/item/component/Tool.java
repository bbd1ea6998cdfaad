// Stand-in for Minecraft's Tool: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    /** The speed of the first rule naming the block with a speed, else the default. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && state.is(rule.blocks())) return rule.speed().get();
        }
        return defaultMiningSpeed;
    }

    /** Whether the first rule naming the block with a say on drops allows them; no such rule: no. */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && state.is(rule.blocks())) return rule.correctForDrops().get();
        }
        return false;
    }

    public record Rule(TagKey<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(TagKey<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(TagKey<Block> blocks) {
            return new Rule(blocks, Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.empty());
        }
    }
}
