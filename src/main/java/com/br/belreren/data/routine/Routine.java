package com.br.belreren.data.routine;

/**
 * One routine check from the server (table server_routines): name, description and the number of
 * days between checks. routineId is null for the fuel routine added locally.
 */
public class Routine {

    /**
     * A Long rather than a long, so the locally added fuel routine can carry null.
     */
    private Long routineId;
    private String name;
    /**
     * Days between checks. A Long, so it is null when never set.
     */
    private Long dias;
    private String description;

    public Long getRoutineId() {
        return routineId;
    }

    public void setRoutineId(Long routineId) {
        this.routineId = routineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDias() {
        return dias;
    }

    public void setDias(Long dias) {
        this.dias = dias;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
