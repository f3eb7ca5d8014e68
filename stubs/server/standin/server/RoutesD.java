/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's area D
 * (see /work/shared/notes/area-D.md), answered from FleetServer.data.
 */
package standin.server;

final class RoutesD {
    private RoutesD() {
    }

    static void register(FleetServer s) {
    }
}
