/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's area E
 * (see /work/shared/notes/area-E.md), answered from FleetServer.data.
 */
package standin.server;

final class RoutesE {
    private RoutesE() {
    }

    static void register(FleetServer s) {
    }
}
