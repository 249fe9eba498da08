package server;

import app.config.ContentTables;

import org.junit.rules.ExternalResource;

/** Runs the stand-in nutritionist server for one test and points the app at it. */
public class ServerRule extends ExternalResource {
    private NutritionistServer server;

    @Override
    protected void before() throws Exception {
        server = NutritionistServer.start(0);
        ContentTables.baseUrl = server.baseUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ServerState state() {
        return server.state();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** Takes the server down in the middle of a test. */
    public void stop() {
        server.stop();
    }
}
