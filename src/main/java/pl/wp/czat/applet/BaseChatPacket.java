package pl.wp.czat.applet;

/**
 * Base class for chat protocol packets (raw server events).
 */
abstract class BaseChatPacket extends ChatEvent {
}
