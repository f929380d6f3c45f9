/*
 * Subscribes to the spark-dt-05-cpr topic and inherits its handling from ProcessRunSparkService.
 * Its constructor forwards the client builder and the Properties bean qualified as
 * dt-05-cpr-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-05-cpr")
public final class ProcessRunDt05CprSparkService extends ProcessRunSparkService {

    public ProcessRunDt05CprSparkService(KubernetesClientBuilder builder, @Qualifier("dt-05-cpr-properties") Properties properties) {
        super(builder, properties);
    }

}
