/*
 * Subscribes to the spark-dt-04-ccf topic and delegates to ProcessRunSparkService. It supplies
 * that superclass with the client builder and the Properties bean qualified as
 * dt-04-ccf-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-04-ccf")
public final class ProcessRunDt04CcfSparkService extends ProcessRunSparkService {

    public ProcessRunDt04CcfSparkService(KubernetesClientBuilder builder, @Qualifier("dt-04-ccf-properties") Properties properties) {
        super(builder, properties);
    }

}
