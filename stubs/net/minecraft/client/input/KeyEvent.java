// Stand-in for the game's KeyEvent: a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {}
