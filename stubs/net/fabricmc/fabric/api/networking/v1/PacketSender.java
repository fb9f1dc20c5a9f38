/*
 * Stand-in for Fabric API's packet sender handed to join listeners; the project doesn't use it.
 */
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
