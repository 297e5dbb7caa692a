package com.example.client;

import com.example.block.SkeeBallBlock;
import com.example.block.entity.SkeeLaneBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Draws a lane's effects over its target for anyone watching: the result flash on the target's
 * deck, each result's popup rising and fading at its hole, and the end-of-game card.
 */
public class SkeeLaneRenderer implements BlockEntityRenderer<SkeeLaneBlockEntity> {
    private static final long POPUP_MS = 3000L;
    private final Font font;

    public SkeeLaneRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(SkeeLaneBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay) {
        BlockState state = be.getLevel().getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof SkeeBallBlock)) return;
        Direction facing = state.getValue(SkeeBallBlock.FACING);
        long now = System.currentTimeMillis();

        if (now < be.flashUntilMs) {
            // Fades out over its last 900 ms.
            float k = Math.min(1f, (be.flashUntilMs - now) / 900f);
            int c = ArcadeFrame.withAlpha(be.flashColor, (int) (150 * k));
            pose.pushPose();
            at(pose, facing, 8f, 8f, 0.4);
            Matrix4f m = pose.last().pose();
            VertexConsumer vc = buffers.getBuffer(RenderType.debugQuads());
            vc.addVertex(m, -0.5f, 0f, -0.5f).setColor(c);
            vc.addVertex(m, -0.5f, 0f, 0.5f).setColor(c);
            vc.addVertex(m, 0.5f, 0f, 0.5f).setColor(c);
            vc.addVertex(m, 0.5f, 0f, -0.5f).setColor(c);
            pose.popPose();
        }
        for (SkeeLaneBlockEntity.Popup p : be.popups) {
            float t = (now - p.born()) / (float) POPUP_MS;
            if (t < 0f || t >= 1f) continue;
            // Rises half a block and fades as it goes.
            label(pose, buffers, facing, p.x(), p.z(), 0.8 + 0.5 * t, p.text(),
                    ArcadeFrame.withAlpha(p.color(), (int) (255 * (1 - t * t))), light);
        }
        if (now < be.endUntilMs) {
            label(pose, buffers, facing, 8f, 8f, 1.6, Component.translatable("minigamesarcade.skee.end_title").getString(),
                    ArcadeFrame.rainbow(now, 0f), light);
            label(pose, buffers, facing, 8f, 8f, 1.35, Component.translatable("minigamesarcade.skee.hud_end",
                    be.endTickets).getString(), be.endTickets > 0 ? 0xFFFFD54F : 0xFF8A93A8, light);
        }
    }

    private void label(PoseStack pose, MultiBufferSource buffers, Direction facing, float x, float z, double y, String text,
            int color, int light) {
        pose.pushPose();
        at(pose, facing, x, z, y);
        pose.scale(-0.025f, -0.025f, 0.025f);
        font.drawInBatch(text, -font.width(text) / 2f, 0f, color, false, pose.last().pose(), buffers,
                Font.DisplayMode.SEE_THROUGH, 0, light);
        pose.popPose();
    }

    /**
     * Moves the pose from the start block's corner to a point over the target block, two blocks
     * down the lane: x runs across the lane (8 is the middle, higher is to the player's right),
     * z along it from the back (0) to the target's near edge (16), as the sim's hole x/z do.
     */
    private static void at(PoseStack pose, Direction facing, float x, float z, double y) {
        double along = 2 + (8 - z) / 16.0;
        double across = (x - 8) / 16.0;
        Direction right = facing.getClockWise();
        pose.translate(0.5 + along * facing.getStepX() + across * right.getStepX(), y,
                0.5 + along * facing.getStepZ() + across * right.getStepZ());
    }
}
