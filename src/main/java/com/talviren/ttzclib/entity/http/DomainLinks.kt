package com.talviren.ttzclib.entity.http

/** Server lines: def lines are used as they are, line lines are pinged first. */
class DomainLinks {
    /**
     * Both lists start empty rather than null.
     */
    var def: MutableList<Link> = ArrayList()
    var line: MutableList<Link> = ArrayList()
}
