/*
 * Subscribes to the spark-dt-01-stage topic, handled by inherited ProcessRunSparkService code. The
 * constructor forwards the Kubernetes client builder and the Properties bean qualified as
 * dt-01-stage-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-01-stage")
public final class ProcessRunDt01StageSparkService extends ProcessRunSparkService {

    public ProcessRunDt01StageSparkService(KubernetesClientBuilder builder, @Qualifier("dt-01-stage-properties") Properties properties) {
        super(builder, properties);
    }

}
