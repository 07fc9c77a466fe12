/*
 * Stand-in for the app's own server (stubs/server): the life tank Q&A community (fmichariot/*).
 */
package stubserver;

class LifeTankApi {
    LifeTankApi(StubServer server) {
    }
}
