/*
 * Stand-in for the Kubernetes API server and the Spark operator, for runs and tests without a
 * cluster. The API is fabric8's kubernetes-server-mock in CRUD mode over plain HTTP on localhost,
 * with the SparkApplication resource registered. The operator stand-in makes a driver pod for each
 * SparkApplication and moves its phase from Pending through Running to Succeeded.
 */
package ru.quarara.ifrs.prc.camunda.stubs;

import io.fabric8.kubernetes.api.model.GenericKubernetesResource;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.ConfigBuilder;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;
import io.fabric8.kubernetes.client.Watcher;
import io.fabric8.kubernetes.client.WatcherException;
import io.fabric8.kubernetes.client.dsl.base.CustomResourceDefinitionContext;
import io.fabric8.kubernetes.client.server.mock.KubernetesCrudDispatcher;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;
import io.fabric8.kubernetes.client.utils.Serialization;
import io.fabric8.mockwebserver.Context;
import io.fabric8.mockwebserver.MockWebServer;
import io.fabric8.mockwebserver.http.MockResponse;
import io.fabric8.mockwebserver.http.RecordedRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class KubernetesStub implements Watcher<GenericKubernetesResource> {

    public static final CustomResourceDefinitionContext SPARK_APPLICATION = new CustomResourceDefinitionContext.Builder()
            .withGroup("sparkoperator.k8s.io")
            .withVersion("v1beta2")
            .withKind("SparkApplication")
            .withPlural("sparkapplications")
            .withScope("Namespaced")
            .build();
    /** Seconds between two phases of a driver pod. */
    private static final long PHASE_SECONDS = 2;

    @Getter
    private final KubernetesClient client;
    private final ScheduledExecutorService operator = Executors.newSingleThreadScheduledExecutor();

    public KubernetesStub(int port) {
        KubernetesMockServer server = new KubernetesMockServer(new Context(Serialization.jsonMapper()), new MockWebServer(), new HashMap<>(),
                new ApplyingCrudDispatcher(List.of(SPARK_APPLICATION)), false);
        server.init(InetAddress.getLoopbackAddress(), port);
        client = new KubernetesClientBuilder()
                .withConfig(new ConfigBuilder().withMasterUrl("http://localhost:" + port).withNamespace("default").build())
                .build();
        client.genericKubernetesResources(SPARK_APPLICATION).inAnyNamespace().watch(this);
        log.info("Kubernetes API stand-in listening on http://localhost:{}", port);
    }

    public static void main(String... args) {
        new KubernetesStub(args.length > 0 ? Integer.parseInt(args[0]) : 6443);
    }

    @Override
    public void eventReceived(Action action, GenericKubernetesResource application) {
        String namespace = application.getMetadata().getNamespace();
        String driver = application.getMetadata().getName() + "-driver";
        // Only ADDED and DELETED are acted on: a changed application leaves its pod alone, and the
        // unlabeled pod goes Pending, Running after two seconds, Succeeded after four, whatever
        // the spec holds, unlike a real Spark operator, whose driver phase follows the job and may
        // end in Failed.
        if (action == Action.ADDED) {
            operator.execute(() -> client.pods().inNamespace(namespace).resource(new PodBuilder()
                    .withNewMetadata().withName(driver).endMetadata()
                    .withNewStatus().withPhase("Pending").endStatus()
                    .build()).create());
            advance(namespace, driver, "Pending", "Running", PHASE_SECONDS);
            advance(namespace, driver, "Running", "Succeeded", 2 * PHASE_SECONDS);
        } else if (action == Action.DELETED) {
            operator.execute(() -> client.pods().inNamespace(namespace).withName(driver).delete());
        }
    }

    /** Moves the pod to the next phase only from the phase the operator left it in. */
    private void advance(String namespace, String driver, String from, String to, long delay) {
        operator.schedule(() -> {
            try {
                Pod pod = client.pods().inNamespace(namespace).withName(driver).get();
                if (pod != null && from.equals(pod.getStatus().getPhase())) {
                    pod.getStatus().setPhase(to);
                    client.pods().inNamespace(namespace).resource(pod).updateStatus();
                }
            } catch (RuntimeException e) {
                log.warn("Driver pod {} not moved to {}", driver, to, e);
            }
        }, delay, TimeUnit.SECONDS);
    }

    @Override
    public void onClose(WatcherException cause) {
        log.warn("SparkApplication watch closed", cause);
    }

    /** A server-side apply of a missing object creates it, as a real API server does. */
    private static class ApplyingCrudDispatcher extends KubernetesCrudDispatcher {

        ApplyingCrudDispatcher(List<CustomResourceDefinitionContext> crdContexts) {
            super(crdContexts);
        }

        @Override
        public MockResponse handlePatch(RecordedRequest request) {
            String contentType = request.getHeader("Content-Type");
            if (contentType != null && contentType.startsWith("application/apply-patch") && findResource(getKey(request.getPath())) == null) {
                return handleCreate(request);
            }
            return super.handlePatch(request);
        }
    }

}
