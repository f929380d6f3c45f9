/*
 * Starts the real Apache Kafka broker (KRaft mode, through spring-kafka-test's
 * EmbeddedKafkaKraftBroker) on localhost, for runs without a Kafka installation.
 */
package ru.quarara.ifrs.prc.camunda.stubs;

import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

public class KafkaStub {

    public static void main(String... args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9092;
        // The KRaft broker takes no fixed port of its own; its client listener is set instead.
        EmbeddedKafkaKraftBroker broker = new EmbeddedKafkaKraftBroker(1, 1);
        broker.brokerProperty("listeners", "EXTERNAL://localhost:" + port + ",CONTROLLER://localhost:0");
        broker.afterPropertiesSet();
        System.out.println("Kafka broker listening on " + broker.getBrokersAsString());
    }

}
