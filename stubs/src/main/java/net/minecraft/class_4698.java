// Stand-in for Minecraft 1.21.1's world.storage.StorageIoWorker (intermediary class_4698), the worker that reads and
// writes a world's region files. The stand-in's worlds keep their region files themselves, so none is made.
package net.minecraft;

public class class_4698 {
}
